/*
 * Lays out key-value options as fixed-size text cells in a grid. An option's selected flag picks a
 * blue or white background and white or dark text. A click flips the option's flag, restyles the
 * cell, and hands invoListenr the cell, the earlier selected cell held in checkedView, and the
 * option. invoListenr may clear that earlier choice before calling the listener. A listener that
 * implements OnClickSingleListener can therefore make the grid single-choice, while a plain
 * OnClickAdapterListener leaves every option independent.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.util.DM;

import java.util.List;

@SuppressWarnings({ "deprecation", "unchecked" })
public class GridViewAdapter extends ArrayAdapter<KVBean> {
	private OnClickAdapterListener mOnClickAdapterListener;
	// Three cells share the width left after dpToPx(60). If the two calls return 1080 and 180,
	// each cell is (1080 - 180) / 3 = 300 wide, with integer division dropping any remainder.
	private int itemWidth = (DM.getWidthPixels() - (int) DM.dpToPx(60)) / 3;
	private View checkedView;

	public interface OnClickAdapterListener {
		void onClickAdapter(View view, KVBean bean);
	}

	public interface OnClickSingleListener extends OnClickAdapterListener {
		/**
		 * Gets the previously selected cell, which may be null, and returns whether the adapter
		 * should deselect it.
		 */
		boolean onUnChecked(View uncheck);
	}

	public GridViewAdapter(Context context, List<KVBean> objects) {
		super(context, 0, objects);
	}

	public void setOnClickAdapterListener(OnClickAdapterListener l) {
		mOnClickAdapterListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = new TextView(getContext());
			ColorStateList csl = getContext().getResources().getColorStateList(
					R.color.selector_filter_text);
			tv.setTextColor(csl);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, (int) DM.dpToPx(30)));
			convertView = tv;
		} else {
			tv = (TextView) convertView;
		}
		getItem(position).setIndex(position);
		tv.setText(getItem(position).getValue());
		tv.setTag(getItem(position));
		// This fixed color replaces the color state list set at creation, on every bind.
		tv.setTextColor(getItem(position).isSelected() ? 0xffffffff : 0xff373B41);
		tv.setBackgroundResource(getItem(position).isSelected() ? R.drawable.shape_btn_rect_blue_bg
				: R.drawable.shape_btn_rect_white_bg);
		// Because cells are recycled, checkedView ends up as whichever selected cell was bound
		// last.
		if (getItem(position).isSelected()) {
			checkedView = tv;
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KVBean kvBean = (KVBean) v.getTag();
				kvBean.setSelected(!kvBean.isSelected());
				v.setBackgroundResource(kvBean.isSelected() ? R.drawable.shape_btn_rect_blue_bg
						: R.drawable.shape_btn_rect_white_bg);
				((TextView) v).setTextColor(kvBean.isSelected() ? 0xffffffff : 0xff373B41);
				invoListenr(v, checkedView, getItem(position));
			}
		});
		return convertView;
	}

	private void invoListenr(View checked, View unChecked, KVBean bean) {
		if (mOnClickAdapterListener != null) {
			// Clearing the earlier cell resets both its option's flag and its look before the
			// listener hears about the new click. With no listener set, clicks never update
			// checkedView.
			if (mOnClickAdapterListener instanceof OnClickSingleListener) {
				boolean hasUncheck = ((OnClickSingleListener) mOnClickAdapterListener).onUnChecked(unChecked);
				if (hasUncheck && unChecked != null) {
					KVBean kvBean = (KVBean) unChecked.getTag();
					kvBean.setSelected(false);
					unChecked.setBackgroundResource(R.drawable.shape_btn_rect_white_bg);
					((TextView) unChecked).setTextColor(kvBean.isSelected() ? 0xffffffff : 0xff373B41);
				}
			}
			mOnClickAdapterListener.onClickAdapter(checked, bean);
			checkedView = checked;
		}
	}
}
