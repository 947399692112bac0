/*
 * Vertical LinearLayout that shows visibleItems rows centred on currentItem and rebuilds every
 * child whenever the current item or the adapter data changes. rebuildItems fills rows for
 * in-range positions with adapter views and fills the rest with blank views, reusing the previous
 * views as convertView. Touch is taken from the children: a drag moves one step per row height
 * crossed, and a tap selects the tapped row. Both go through setCurrentItem, which clamps the
 * index, rebuilds the rows and then notifies the listeners.
 */
package cn.lornevan.geek.lib.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lornevan.geek.lib.view.wheel.adapters.WheelViewAdapter;
import cn.lornevan.geek.util.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择器: 以当前项为中心显示visibleItems行. 点击某行或上下拖动改变当前项, 并通知changing监听.
 * 条目视图由adapter.getItem(index, convertView, parent)生成, 生成前已设好当前项.
 */
public class WheelView extends LinearLayout {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_ITEM_HEIGHT_DP = 45;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	/** 当前显示的条目视图和空白视图, 重建时复用 */
	private List<View> itemViews = new ArrayList<View>();
	private List<View> emptyViews = new ArrayList<View>();
	private int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;

	/**
	 * Any data change or invalidation rebuilds every row; currentItem is left as it is.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Moves the observer from the old adapter to the new one before rebuilding, so changes to the
	 * old adapter no longer rebuild this view.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 超出范围的下标取最近的有效项; 当前项改变时重建条目并通知监听
	 */
	public void setCurrentItem(int index) {
		// With no adapter, or an empty one, nothing changes and no listener fires.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Example: with 10 items, index 12 becomes 9 and index -3 becomes 0; setting the current
		// index again neither rebuilds nor notifies.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			// Iterating over a copy lets a listener add listeners during the callback without
			// breaking the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void rebuildItems() {
		List<View> recycledItems = new ArrayList<View>(itemViews);
		List<View> recycledEmpty = new ArrayList<View>(emptyViews);
		itemViews.clear();
		emptyViews.clear();
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Example: with currentItem 0 and 5 visible rows, first is -2, so the top two rows are
		// blank and items 0 to 2 fill the rest.
		int first = currentItem - visibleItems / 2;
		View[] rows = new View[visibleItems];
		int itemHeight = ViewUtil.dip2px(getContext(), DEF_ITEM_HEIGHT_DP);
		for (int i = 0; i < visibleItems; i++) {
			int index = first + i;
			if (index >= 0 && index < count) {
				// Old views are handed back in display order, not by index, so getItem must rebind
				// whatever view it receives.
				View convertView = recycledItems.isEmpty() ? null : recycledItems.remove(0);
				rows[i] = viewAdapter.getItem(index, convertView, this);
				itemViews.add(rows[i]);
				ViewGroup.LayoutParams lp = rows[i].getLayoutParams();
				// The last in-range item with a positive fixed height sets the height used for
				// blank rows; otherwise 45dp is used.
				if (lp != null && lp.height > 0) {
					itemHeight = lp.height;
				}
			}
		}
		// 范围外的行补空白, 高度与条目相同
		for (int i = 0; i < visibleItems; i++) {
			if (rows[i] == null) {
				View convertView = recycledEmpty.isEmpty() ? null : recycledEmpty.remove(0);
				View empty = viewAdapter.getEmptyItem(convertView, this);
				// A null from getEmptyItem falls back to the recycled blank view or a new plain
				// View sized to itemHeight.
				if (empty == null) {
					empty = convertView != null ? convertView : new View(getContext());
					empty.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
				}
				rows[i] = empty;
				emptyViews.add(empty);
			}
			addView(rows[i]);
		}
	}

	private int getItemHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		return ViewUtil.dip2px(getContext(), DEF_ITEM_HEIGHT_DP);
	}

	/**
	 * Intercepting every event keeps children from consuming taps, so rows never receive their own
	 * clicks.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 条目的触摸都由滚轮处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || viewAdapter == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int itemHeight = getItemHeight();
				// 手指上移一行高度, 当前项加一
				int steps = (int) ((lastY - ev.getY()) / itemHeight);
				// Example: with a row height of 135 px and the finger 300 px above lastY, steps is
				// 2 and lastY moves up 270 px, keeping the 30 px remainder for the next move.
				if (steps != 0) {
					lastY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child i shows index currentItem minus visibleItems/2 plus i, matching the
					// layout that rebuildItems produces.
					int index = currentItem - visibleItems / 2 + i;
					// 点空白行不改变
					if (ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
						if (index >= 0 && index < viewAdapter.getItemsCount()) {
							setCurrentItem(index);
						}
						break;
					}
				}
			}
			dragging = false;
			break;
		default:
			dragging = false;
			break;
		}
		return true;
	}
}
