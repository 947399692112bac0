/*
 * Shows a full-width popup sized to its content, pinned to the bottom of the screen over a
 * semi-transparent layer that dims the activity. Subclasses supply the content through
 * initPopupWindowView, which show calls anew each time, so each showing builds a fresh view. The
 * dim layer is made once in the constructor. It is added to the activity's decor view, cast to
 * FrameLayout, before the popup appears, and the dismiss listener removes it.
 */
package cn.lornevan.geek.appui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.lornevan.geek.R;

public abstract class BaseBottomPopupwindow extends PopupWindow {
	private Activity activity;
	private View transLayer;
	
	public BaseBottomPopupwindow(Activity activity) {
		super(activity);
		this.activity = activity;
		initTransLayer();
	}

	public Activity getActivity() {
		return activity;
	}

	public void show(final View parent) {
		View contentView = initPopupWindowView();
		setContentView(contentView);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.PopupAnimation);
		// The dim layer goes in before the popup appears and comes out only on dismiss. Calling
		// show again before dismiss leaves the layer that is already there.
		addTransLayer();
		
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				removeTransLayer();
			}
		});
		
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Called on every show before setContentView; the returned view becomes the popup's whole
	 * content.
	 */
	public abstract View initPopupWindowView();
	
	private void initTransLayer() {
		transLayer = new View(activity);
		transLayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		transLayer.setBackgroundColor(0x55000000); // 半透明
	}

	private void addTransLayer() {
		if(transLayer.getParent() == null) {
			FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
			root.addView(transLayer);
		}
	}
	
	private void removeTransLayer() {
		// The parent check makes a second dismiss, or a dismiss without a prior show, do nothing.
		if(transLayer.getParent() != null) {
			FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
			root.removeView(transLayer);
		}
	}
}
