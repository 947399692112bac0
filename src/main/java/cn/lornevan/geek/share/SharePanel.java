/*
 * Bottom popup that lets the user pick a share target. initPopupWindowView inflates the panel
 * layout and wires its buttons: each platform button first dismisses the popup, then reports its
 * Platform to the registered listener; the cancel button only dismisses.
 */
package cn.lornevan.geek.share;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.view.BaseBottomPopupwindow;

/**
 * 分享面板弹出的popuwindow
 *
 */
public class SharePanel extends BaseBottomPopupwindow {
	private TextView circleBtn;
	private TextView friendBtn;
    private TextView qqBtn;
	private Button cancelBtn;
	
	/**
	 * Optional; while null, platform taps still close the panel but nothing is reported.
	 */
	private OnChoesdPlatformListener mListener;
	
	public interface OnChoesdPlatformListener {
		void onChosedPlaform(Platform platform);
	}
	
	public SharePanel(Activity activity) {
		super(activity);
	}
	
	@Override
	public View initPopupWindowView() {
		View view = View.inflate(getActivity(), R.layout.sharepupopwindow_layout, null);
		
		circleBtn = (TextView) view.findViewById(R.id.circleBtn);
		circleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before the callback so the panel is already closed when the listener
				// starts sharing.
				dismiss();
				
				if (mListener != null) {
					mListener.onChosedPlaform(Platform.CIRCLE);
				}
				
			}
		});
		
		friendBtn = (TextView) view.findViewById(R.id.friendBtn);
		friendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
				if (mListener != null) {
					mListener.onChosedPlaform(Platform.FREIEND);
				}

			}
		});
        // Reports Platform.QQ, which Share routes to TencentShare; the other two platform buttons
        // lead to WeiXinShare.
        qqBtn = (TextView) view.findViewById(R.id.qqBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                if (mListener != null) {
                    mListener.onChosedPlaform(Platform.QQ);
                }

            }
        });
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		
		return view;
	}
	
	/**
	 * Can be set before or after the view is built, since the click handlers read mListener only
	 * at click time.
	 */
	public void setOnChoesdPlatformListener(OnChoesdPlatformListener listener){
		mListener = listener;
	}
	
}
