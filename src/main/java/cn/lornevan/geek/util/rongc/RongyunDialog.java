package cn.lornevan.geek.util.rongc;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.util.ViewUtil;

import java.util.ArrayList;

/**
 * Picker dialog with an optional title bar over a list of strings. getDialog hands out one shared
 * instance, built again for another context, and refills its content on each call.
 */
public class RongyunDialog extends Dialog {
	private RelativeLayout diaLayTitle;
	private TextView diaTitle;
	private ListView diaList;
	
	public static RongyunDialog mCustomDialog = null;
	
	/**
	 * Only the two-argument constructor inflates the layout and looks up the views. With this one
	 * the view fields stay null.
	 */
	public RongyunDialog(Context context) {
		super(context);
	}
	
	public RongyunDialog(Context context, int theme) {
		super(context, theme);
		initDialog(context);
		initView(context);
	}
	
	/**
	 * 初始化对话框
	 * @param context
	 */
	private void initDialog(Context context) {
		this.setContentView(R.layout.rongyun_dialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	private void initView(Context context) {
		diaLayTitle = (RelativeLayout) findViewById(R.id.diaLayTitle);
		diaTitle = (TextView) findViewById(R.id.diaTitle);
		diaList = (ListView) findViewById(R.id.diaList);
	}
	/**
	 * 设置dialog信息
	 * @param context
	 * @param title
	 * @param arraylist
	 * @param itemClickListener
	 */
	private void setInfo(Context context,String title,String[] arraylist,final DialogOnItemClickListener itemClickListener) {
		// A null, empty or whitespace-only title hides the whole title bar, not just the text.
		if (title != null && !title.trim().equals("")) {
			diaLayTitle.setVisibility(View.VISIBLE);
			diaTitle.setText(title);
		} else {
			diaLayTitle.setVisibility(View.GONE);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.rongyun_dialog_item, R.id.diaItem, getData(arraylist));
		diaList.setAdapter(adapter);
		diaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The dialog is dismissed before the listener runs, so the callback sees it
				// already closed. A null listener just closes the dialog.
				RongyunDialog.this.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
		
	}
	/**
	 * 转化数据
	 * @param stringArray
	 * @return
	 */
	private ArrayList<String> getData(String[] stringArray) {
		ArrayList<String> data = new ArrayList<String>();
		
		// A null array throws here. An empty array gives an empty list.
		for (int i = 0; i < stringArray.length; i++) {
			data.add(stringArray[i]);
		}
		
		return data;
	}
	
	@Override
	public void onBackPressed() {
		// The explicit dismiss closes the dialog on back even when it was made non-cancelable;
		// super then cancels only if cancelable.
		if (isShowing()) {
			dismiss();
		}
		super.onBackPressed();
	}
	
	/**
	 * 获取dialog
	 * @param title
	 * @param data
	 * @param isCanceable
	 * @param context
	 * @param itemClickListener
	 * @return
	 */
	public static RongyunDialog getDialog(String title,String[] data,boolean isCanceable,Context context,final DialogOnItemClickListener itemClickListener) {
		// Window size, dim and animation are set only when the shared instance is built for a new
		// context, using that context's metrics. For example, if dip2px returns 300 on a 1080 px wide
		// screen, lp.width is 780.
		if (mCustomDialog == null || ((ContextWrapper) mCustomDialog.getContext()).getBaseContext() != context) {
			mCustomDialog = new RongyunDialog(context, R.style.RongIMdialog);
			Window window = mCustomDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			lp.width = ViewUtil.getDisplayMetrics(context).widthPixels - ViewUtil.dip2px(context, 100.0f);
			lp.dimAmount = 0.4f;//背景透明度
			window.setAttributes(lp);
			window.setWindowAnimations(android.R.style.Animation_Dialog);
		}
		// This replaces the setCanceledOnTouchOutside(false) from initDialog on every call.
		mCustomDialog.setCancelable(isCanceable);
		mCustomDialog.setCanceledOnTouchOutside(isCanceable);
		mCustomDialog.setInfo(context, title, data, itemClickListener);
		return mCustomDialog;
	}
	
	public interface DialogOnItemClickListener {
	    public void onItemClick(int position);
	}

}
