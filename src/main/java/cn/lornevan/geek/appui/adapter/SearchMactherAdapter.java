/*
 * Shows each option's value as a plain text row built in code, with grey 14sp text, and gives
 * every row the same click listener.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.util.DM;

import java.util.List;

public class SearchMactherAdapter extends ArrayAdapter<KVBean> {
	private List<KVBean> mList;
	private View.OnClickListener mOnClickListener;

	public SearchMactherAdapter(Context context, List<KVBean> objects) {
		super(context, 0, objects);
		mList = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is built and styled only once and then recycled, so the style set here carries
		// over to every later bind.
		if (convertView == null) {
			TextView tvText = new TextView(getContext());
			tvText.setTextColor(0xff797979);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tvText.setPadding((int) DM.dpToPx(20), 0, 0, 0);
			tvText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DM.dpToPx(50)));
			convertView = tvText;
		}
		TextView tv = (TextView) convertView;
		tv.setText(getItem(position).getValue());
		// The listener is set on each bind, so one given later reaches rows only as they are
		// rebound. It receives the TextView itself, with no tag linking it to an option.
		tv.setOnClickListener(mOnClickListener);
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}
}
