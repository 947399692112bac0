/*
 * A bottom popup with a wheel over a list of key-value beans, for picking one entry by index. Each
 * show inflates the layout anew and sets the wheel to the index given to the constructor. The
 * wheel's adapter is asked to refresh after every change. Confirm closes the popup and then
 * reports the wheel's current index to the listener; cancel only closes it.
 */
package cn.lornevan.geek.appui.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.WheelViewAdapter;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.lib.view.wheel.OnWheelChangedListener;
import cn.lornevan.geek.lib.view.wheel.WheelView;

import java.util.List;

// 使用PopupWindow实现
public class ExperiencePopupWindow extends BaseBottomPopupwindow {
	private Button cancelBtn;
	private Button confirmBtn;
	private WheelView wheelView;
	private OnSelectedListener mListener;
	
	private WheelViewAdapter adapter;
	
	private List<KVBean> mList;
	/**
	 * The index the wheel opens on each time show builds it.
	 */
	private int currentItemIndex = 0;

	public ExperiencePopupWindow(Activity activity,List<KVBean> list,int currentItemIndex) {
		super(activity);
		mList=list;
		this.currentItemIndex=currentItemIndex;
	}
	
	@Override
	public View initPopupWindowView() {
		View contentView = View.inflate(getActivity(),
				R.layout.experience_popupwidow_layout, null);
		
		wheelView= (WheelView)contentView.findViewById(R.id.wheelView);
		adapter=new WheelViewAdapter(getActivity(), wheelView, mList);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentItemIndex);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Asks the adapter to redraw its rows after each wheel move.
				adapter.notifyDataChangedEvent();
			}
		});
		
		cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		confirmBtn = (Button) contentView.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				if(mListener != null){
					mListener.onSelected(wheelView.getCurrentItem());
				}
			}
		});

		return contentView;
	}
	
	/**
	 * Takes effect only after show has built the wheel, and negative indexes are ignored; it
	 * leaves currentItemIndex unchanged, so the next show starts again from the constructor's
	 * index.
	 */
	public void setCurrentItem(int index){
		if(wheelView!=null && index>=0){
			wheelView.setCurrentItem(index);
		}
	}
	
	public void setOnSelectedListener(OnSelectedListener listener){
		mListener=listener;
	}
	
	public interface OnSelectedListener{
		public void onSelected(int index);
	}
}
