/*
 * FragmentActivity whose content is always placed inside one lazily created SwipeBackLayout, and
 * that layout becomes the real content view. Each setContentView variant routes to wrap, which
 * clears the layout, adds the new view and then installs the layout through the superclass.
 * Calling setContentView again therefore replaces the page instead of stacking a second one.
 */
package cn.lornevan.geek.lib.view.swipeback;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动返回Activity: 内容视图外包一层SwipeBackLayout, 从setDragEdge设定的边缘拖动即可关闭
 */
public class SwipeBackActivity extends FragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	private SwipeBackLayout getSwipeBackLayout() {
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = new SwipeBackLayout(this);
		}
		return mSwipeBackLayout;
	}

	/**
	 * 三个setContentView都只经wrap调用一次父类的setContentView(不互相调用, 生成的子类各自的回调只触发一次)
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the layout as parent but with attachToRoot false gives the root view
		// LayoutParams from the XML, which wrap then keeps.
		wrap(getLayoutInflater().inflate(layoutResID, getSwipeBackLayout(), false), null);
	}

	@Override
	public void setContentView(View view) {
		wrap(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		wrap(view, params);
	}

	private void wrap(View view, ViewGroup.LayoutParams params) {
		SwipeBackLayout layout = getSwipeBackLayout();
		layout.removeAllViews();
		if (params != null) {
			layout.addView(view, params);
		} else if (view.getLayoutParams() != null) {
			layout.addView(view);
		} else {
			layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		super.setContentView(layout);
	}

	public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
		getSwipeBackLayout().setDragEdge(dragEdge);
	}
}
