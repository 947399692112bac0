/*
 * Shows a list of geek profiles. Each row has an avatar, name, daily rate, experience, city, free
 * time, motto, booking state and a row of skill tags. getView inflates a row or reuses one whose
 * ItemView holder sits in the tag, then lets the holder read the geek at that position from mList
 * and fill the views. It then sets a click that opens that geek's info screen by id and nickname.
 * Padding is set for each position so that only the two ends of the list get extra space.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.GeekInfoActivity;
import cn.lornevan.geek.bean.GeekBean;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.ImageLoader;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;

import java.util.ArrayList;
import java.util.List;

public class FoundAdapter extends ArrayAdapter<GeekBean> {
	private List<GeekBean> mList;

	public FoundAdapter(Context context, List<GeekBean> objects) {
		super(context, 0, objects);
		mList = objects;
	}

	@Override
	public int getCount() {
		// Counts straight from the list given to the constructor, which is the same object passed
		// to the superclass.
		return mList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.found_list_item_layout, null);
			itemView = new ItemView(convertView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		itemView.setData(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItem(position);
			}
		});
		// Each branch sets both the top and the bottom, so a recycled row drops the padding from
		// its old position. The first row gets dpToPx(10) on top and the last row the same at the
		// bottom. A one-item list hits only the first branch, so its single row gets the top space
		// but none at the bottom.
		if (position == 0) {
			convertView.setPadding(convertView.getPaddingLeft(), (int) DM.dpToPx(10), convertView.getPaddingRight(), 0);
		} else if (position == getCount() - 1) {
			convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),
					(int) DM.dpToPx(10));
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
		}
		return convertView;
	}

	private void onClickItem(int position) {
		GeekBean geekBean = mList.get(position);
		GeekInfoActivity.launch(getContext(), geekBean.getGeek_id(), geekBean.getNick_name());
	}

	/**
	 * Caches a row's child views, plus a tag list that is reused each time this row is bound
	 * again.
	 */
	class ItemView {
		public TagListView tagview;
		public TextView priceTv;
		public ImageView imageView;
		public TextView nameTv;
		public TextView experienceTv;
		public TextView cityTv;
		public TextView timeTv;
		public TextView mottoTv;
		public TextView stateTv;
		private List<Tag> tagList = new ArrayList<>();

		public ItemView(View convertView) {
			tagview = (TagListView) convertView.findViewById(R.id.tagview);
			imageView = (ImageView) convertView.findViewById(R.id.imageView);
			nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			priceTv = (TextView) convertView.findViewById(R.id.priceTv);
			experienceTv = (TextView) convertView.findViewById(R.id.experienceTv);
			cityTv = (TextView) convertView.findViewById(R.id.cityTv);
			timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			mottoTv = (TextView) convertView.findViewById(R.id.mottoTv);
			stateTv = (TextView) convertView.findViewById(R.id.stateTv);
		}

		public void setData(int position) {
			GeekBean geekBean = mList.get(position);
			ImageLoader.loadImage(getContext(), geekBean.getAvatar(), imageView, R.drawable.img_default_user_small);
			nameTv.setText(geekBean.getNick_name());
			// The rate sits between a yuan sign and "/天", so a daily pay of "500" reads "￥500/天".
			priceTv.setText("￥" + geekBean.getDaily_pay() + "/天");
			experienceTv.setText(geekBean.getTechnical_experience());
			cityTv.setText(geekBean.getCity());
			timeTv.setText(geekBean.getFree_time());
			mottoTv.setText(geekBean.getMotto());
			stateTv.setText(geekBean.isBespeak() ? "可预约" : "不可预约");
			// The list is cleared before refilling, and set even when the geek has no skills, so a
			// recycled row shows neither the previous geek's skills nor adds them to this one.
			tagList.clear();
			if (geekBean.getJiNeng() != null) {
				for (String jiNeng : geekBean.getJiNeng()) {
					Tag t = new Tag();
					t.setTitle(jiNeng);
					t.setChecked(false);
					tagList.add(t);
				}
			}
			tagview.setTags(tagList);
			// The tags are for display only: clicking is turned off and both listeners are
			// cleared.
			tagview.setEnableClick(false);
			tagview.setOnTagClickListener(null);
			tagview.setOnClickListener(null);
		}
	}
}
