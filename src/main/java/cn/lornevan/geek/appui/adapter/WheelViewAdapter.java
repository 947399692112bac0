/*
 * Supplies the rows of a wheel picker from a list of KVBean entries, showing each entry's value as
 * a centred TextView. The constructor also sets the layout and clears the background of the
 * WheelView it serves. On every call, getItem reads that wheel's current item and visible count to
 * style each row: the selected row gets its own colour and shader, and the rows at the top and
 * bottom edges of the visible window get fading gradients.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.lib.view.wheel.WheelView;
import cn.lornevan.geek.lib.view.wheel.adapters.AbstractWheelAdapter;
import cn.lornevan.geek.util.DM;

import java.util.List;

public class WheelViewAdapter extends AbstractWheelAdapter {
	private Context context;
	private List<KVBean> mList;
	private WheelView wheelView;

	/**
	 * The wheel is given full width, wrap-content height, centre gravity and equal top and bottom
	 * margins here, so creating the adapter changes the wheel's own layout. The list must be
	 * non-null because getItemsCount reads its size.
	 */
	public WheelViewAdapter(Context ctx, WheelView wheelView, List<KVBean> list) {
		this.context = ctx;
		this.wheelView = wheelView;
		mList = list;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.bottomMargin = (int) (DM.dpToPx(10));
		params.topMargin = (int) (DM.dpToPx(10));
		wheelView.setLayoutParams(params);

		// 设置wheelView背景为透明
		this.wheelView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled convertView is cast to TextView, so it must be one this method created
		// earlier.
		final TextView itemView;
		if (convertView == null) {
			itemView = new TextView(context);
			itemView.setGravity(Gravity.CENTER);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) DM.dpToPx(45)));
			convertView = itemView;
		} else {
			itemView = (TextView) convertView;
		}

		itemView.setText(mList.get(index).getValue());

		//当前item的索引，与所传入的index作比较，确保正确显示item的文字颜色和大小
		final int currentItem = wheelView.getCurrentItem();
		// Both branches use 17sp, so only the text colour marks the selected row.
		if (index ==  currentItem) {
			final int textColor = 0xfff03c3c;
			itemView.setTextColor(textColor);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else {
			final int textColor = 0xff878787;
			itemView.setTextColor(textColor);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		
		//当前可见范围内的item个数
		final int visiableItemCount = wheelView.getVisibleItems();
		//可见的第一个item索引
		final int firstVisiableItem = currentItem - visiableItemCount / 2;
		//可见的最后一个item索引
		final int lastVisiableItem  = currentItem + visiableItemCount / 2;
		
		final Paint.FontMetrics fontMetrics = itemView.getPaint()
				.getFontMetrics();
		// textHeight spans from the font's top metric to its bottom metric and sets the length of
		// the edge gradients.
		final float textHeight = fontMetrics.bottom - fontMetrics.top;

		// Each branch installs a shader because a recycled view keeps the previous row's shader on
		// its paint. Example: with 5 visible items and current item 7, the window is 7 - 2 = 5 to
		// 7 + 2 = 9. Row 5 fades toward its top over textHeight, row 9 fades downward from a
		// quarter of textHeight, and rows 6 and 8 get a flat gradient. With current item 1 the
		// first index is -1, so no row gets the top fade.
		if (index == currentItem) {
			final Shader shader = new LinearGradient(0, 0, 0, 5, 0xffffffff,
					0xffffffff, Shader.TileMode.CLAMP);
			itemView.getPaint().setShader(shader);
		} else if (firstVisiableItem >= 0 && firstVisiableItem == index) {
			final Shader shader = new LinearGradient(0, textHeight, 0, 0,
					0xff797979, 0x20797979, Shader.TileMode.CLAMP);
			itemView.getPaint().setShader(shader);
		} else if (lastVisiableItem < getItemsCount() && lastVisiableItem == index) {
			final Shader shader = new LinearGradient(0, textHeight / 4F, 0,
					textHeight, 0xff797979, 0x20797979, Shader.TileMode.CLAMP);
			itemView.getPaint().setShader(shader);
		} else {
			final Shader shader = new LinearGradient(0, 0, 0, 1, 0xff797979,
					0xff797979, Shader.TileMode.CLAMP);
			itemView.getPaint().setShader(shader);
		}
		
		return convertView;
	}
}
