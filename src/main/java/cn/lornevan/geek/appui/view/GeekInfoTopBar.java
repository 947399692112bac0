/*
 * A top bar that wires its back, title and share children once inflation finishes, then sizes a
 * status-bar spacer and applies alpha 0. The back button casts the context to Activity and calls
 * onBackPressed, so the bar must be inflated with an Activity context. changeAlpha tints the
 * background and the title from one alpha value, so both change together as a caller updates it.
 * Share taps go to a listener that can be set at any time; until then they do nothing.
 */
package cn.lornevan.geek.appui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.ScrollUtils;

public class GeekInfoTopBar extends LinearLayout {
	private View statusBar;
	private ImageButton backBtn;
	private TextView titleTv;
	private TextView shareBtn;
	
	private OnClickShareListener mListener;

	@SuppressLint("NewApi")
	public GeekInfoTopBar(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@SuppressLint("NewApi")
	public GeekInfoTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GeekInfoTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeekInfoTopBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		// Children exist only once inflation finishes, so the lookups happen here rather than in
		// the constructors; the layout must contain statusBar, backBtn, titleTv and shareBtn.
		super.onFinishInflate();
		
		statusBar=findViewById(R.id.statusBar);
		
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    Activity activity = (Activity) getContext();
				activity.onBackPressed();
			}
		});

		titleTv = (TextView) findViewById(R.id.titleTv);
		
		shareBtn=(TextView)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(mListener!=null){
					mListener.onClickShare();
				}
			}
		});
		
		setImmStatusBar();
		changeAlpha(0f);
	}
	
	private void setImmStatusBar(){
		int statusBarHeight=0;
		// Below KITKAT the spacer gets height 0 and takes no room.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBarHeight=DM.getStatusBarHeight();
		}
		statusBar.getLayoutParams().height=statusBarHeight;
	}

	public void changeAlpha(float alpha) {
		// The same alpha goes to the fixed background color and to the white title text.
		setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, 0xFF33C6D6));
		titleTv.setTextColor(ScrollUtils.getColorWithAlpha(alpha, 0xFFFFFFFF));
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}
	
	public void showShareBtn(boolean show) {
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift when it
		// hides.
		shareBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setOnClickShareListener(OnClickShareListener listener){
		mListener=listener;
	}
	
	public interface OnClickShareListener{
		public void onClickShare();
	}
}
