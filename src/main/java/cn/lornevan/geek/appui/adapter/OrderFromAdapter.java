/*
 * Lists bookings made to a geek. Each row shows the booker's avatar and name, days times daily
 * pay, total price, title, domain, a status text, a message and skill tags. getView reuses rows
 * through a ViewHolder kept in the row tag, fills them in handleData, and sets a click that opens
 * the booking's detail screen by bespeak_id. Only the last row gets extra bottom padding; the
 * others are reset to zero, while left, top and right keep their current values.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.DemendDetailActivity;
import cn.lornevan.geek.appui.view.CircleImageView;
import cn.lornevan.geek.bean.YuyueForGeekBean;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.StatusStrUtil;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderFromAdapter extends BaseAdapter {
	private Context mContext;
	private List<YuyueForGeekBean> mList;

	public OrderFromAdapter(Context context, List<YuyueForGeekBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public YuyueForGeekBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not booking ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.myorderfrom_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.imgHead);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvOrderInfo = (TextView) convertView.findViewById(R.id.tvOrderInfo);
			viewHolder.tvWorkState = (TextView) convertView.findViewById(R.id.tvWorkState);
			viewHolder.tagList = (TagListView) convertView.findViewById(R.id.tagList);
			viewHolder.tvBusiness = (TextView) convertView.findViewById(R.id.tvBusiness);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.contentLayotut = (LinearLayout) convertView.findViewById(R.id.contentLayotut);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		handleData(viewHolder, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DemendDetailActivity.launch(mContext, getItem(position).getBespeak_id());
			}
		});
		// The else branch matters because a row recycled from the last slot would otherwise keep
		// its bottom space in the middle of the list.
		if (position == getCount() - 1) {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
					convertView.getPaddingRight(), (int) DM.dpToPx(15));
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
					convertView.getPaddingRight(), 0);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so that each bind only has to set values.
	 */
	class ViewHolder {
		CircleImageView imgHead;
		TextView tvName;
		TextView tvOrderInfo;
		TextView tvWorkState;
		TextView tvDesc;
		TextView tvDay;
		TextView tvPrice;
		TextView tvBusiness;
		TagListView tagList;
		LinearLayout contentLayotut;
	}

	@SuppressWarnings("deprecation")
	private void handleData(ViewHolder holder, int position) {
		YuyueForGeekBean bossBean = getItem(position);
		ImageLoader.loadImage(mContext, bossBean.getAvatar(), holder.imgHead, R.drawable.img_default_user_small);
		holder.tvName.setText(bossBean.getNick_name());
		// Days and daily pay are joined with an "x", so 3 days at 500 shows "3x500".
		holder.tvDay.setText(bossBean.getDays() + "x" + bossBean.getDaily_pay());
		// The amount must be numeric text, because BigDecimal throws NumberFormatException on
		// anything else. The pattern writes the literal "总价: ￥" followed by two decimals, so
		// "1234.5" shows "总价: ￥1234.50".
		float totalFee = new BigDecimal(bossBean.getAmount()).floatValue();
		holder.tvPrice.setText(new DecimalFormat("总价: ￥0.00").format(totalFee));
		holder.tvDesc.setText(bossBean.getTitle());
		holder.tvBusiness.setText(bossBean.getDomain());
		// The status text comes from StatusStrUtil.geek, while the boss-side list uses
		// StatusStrUtil.boss.
		holder.tvWorkState.setText(StatusStrUtil.geek(bossBean.getStatus()));
		holder.tvOrderInfo.setText(bossBean.getMsg());
		// Tags come from a comma split with no trimming, so "Java, Go" makes "Java" and " Go".
		// Empty text clears the tags, so a recycled row keeps none of another booking's.
		if(!TextUtils.isEmpty(bossBean.getTechnical_language())){
			String[] tagArray = bossBean.getTechnical_language().split(",");
			List<Tag> tagList = new ArrayList<Tag>();
			for (String tagTitle : tagArray) {
				Tag t = new Tag();
				t.setTitle(tagTitle);
				t.setChecked(false);
				tagList.add(t);
			}
			holder.tagList.setTags(tagList);
		} else {
			holder.tagList.setTags(new ArrayList<Tag>());
		}
	}
}
