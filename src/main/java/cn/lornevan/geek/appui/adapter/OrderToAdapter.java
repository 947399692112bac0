/*
 * Lists bookings as the boss sees them. Each row shows the geek's avatar and name, work days
 * rounded up, city, experience and domain, motto, total price, a message, a status text and skill
 * tags. The constructor builds a map from domain key to name out of the cached "allbean.cache"
 * object, so that cache must hold an AllBean by the time the adapter is created. getView reuses
 * rows through a ViewHolder in the row tag, fills them in handleData, and sets a click that opens
 * the boss-side detail by bespeak_id. Only the last row gets bottom padding.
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
import cn.lornevan.geek.appui.activity.DemendDetailForBossActivity;
import cn.lornevan.geek.appui.view.CircleImageView;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.YuyueForBossBean;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.StatusStrUtil;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderToAdapter extends BaseAdapter {
	private Context mContext;
	private List<YuyueForBossBean> mList;
	private Map<String, String> mDomainMap = new HashMap<>();

	public OrderToAdapter(Context context, List<YuyueForBossBean> list) {
		mContext = context;
		mList = list;
		// The cast needs the cached object to be an AllBean, and the loop walks its domain list. A
		// key that appears twice keeps its later value in the map.
		AllBean allBean = (AllBean) Cache.getAsObject("allbean.cache");
		for (KVBean domain : allBean.getDomain_list()) {
			mDomainMap.put(domain.getKey(), domain.getValue());
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public YuyueForBossBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.myorderto_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.imgHead);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvOrderInfo = (TextView) convertView.findViewById(R.id.tvOrderInfo);
			viewHolder.tvExperience = (TextView) convertView.findViewById(R.id.tvExperience);
			viewHolder.tagList = (TagListView) convertView.findViewById(R.id.tagList);
			viewHolder.tvMotto = (TextView) convertView.findViewById(R.id.tvMotto);
			viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.tvWorkState = (TextView) convertView.findViewById(R.id.tvWorkState);

			viewHolder.contentLayotut = (LinearLayout) convertView.findViewById(R.id.contentLayotut);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		handleData(viewHolder, position);
		// The listener is replaced on every bind, so a recycled row opens the booking now at its
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DemendDetailForBossActivity.launch(mContext, getItem(position).getBespeak_id());
			}
		});
		// Both branches set the bottom padding, so a row recycled from the last slot loses its
		// extra space.
		if (position == getCount() - 1) {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
					convertView.getPaddingRight(), (int) DM.dpToPx(15));
		} else {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
					convertView.getPaddingRight(), 0);
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView imgHead;
		TextView tvName;
		TextView tvOrderInfo;
		TextView tvExperience;
		TextView tvMotto;
		TextView tvDay;
		TextView tvPrice;
		TextView tvWorkState;
		TagListView tagList;
		LinearLayout contentLayotut;
	}

	@SuppressWarnings("deprecation")
	private void handleData(ViewHolder holder, int position) {
		YuyueForBossBean bossBean = getItem(position);
		ImageLoader.loadImage(mContext, bossBean.getAvatar(), holder.imgHead, R.drawable.img_default_user_small);
		holder.tvName.setText(bossBean.getNick_name());
		// Days round up to a whole number, away from zero. For example, "2.5" shows "工作天数: 3天",
		// "2.1" also shows 3, and "2" stays 2. Empty days clear the text.
		if (!TextUtils.isEmpty(bossBean.getDays()))
			holder.tvDay.setText("工作天数: " + new BigDecimal(bossBean.getDays()).setScale(0, BigDecimal.ROUND_UP)
					+ "天");
		else
			holder.tvDay.setText("");
		holder.tvMotto.setText(bossBean.getMotto());
		// The three fields are joined with " | ", so "A", "B" and "C" read "A | B | C". A null
		// field shows up as the word "null", because of string concatenation.
		holder.tvExperience.setText(bossBean.getCity() + " | " + bossBean.getTechnical_experience() + " | "
				+ bossBean.getDomain());
		// A non-numeric amount makes BigDecimal throw NumberFormatException. Otherwise the pattern
		// adds "总价: ￥" and two decimals, so "88" shows "总价: ￥88.00".
		float totalFee = new BigDecimal(bossBean.getAmount()).floatValue();
		holder.tvPrice.setText(new DecimalFormat("总价: ￥0.00").format(totalFee));
		holder.tvOrderInfo.setText(bossBean.getMsg());
		// The status text uses the boss mapping, StatusStrUtil.boss, where the geek-side list uses
		// StatusStrUtil.geek.
		holder.tvWorkState.setText(StatusStrUtil.boss(bossBean.getStatus()));
		// Tags come from a comma split with no trimming of the pieces. Empty text clears them.
		if(!TextUtils.isEmpty(bossBean.getTechnical_language())){
			// "Java,,Go" gives an empty tag in the middle, while String.split drops trailing empty
			// pieces, so "Java,Go," gives two tags.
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
