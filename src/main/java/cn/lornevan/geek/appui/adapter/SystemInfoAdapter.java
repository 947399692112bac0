/*
 * Binds a list of NoticeBean notices to rows of title, content and creation time, using the
 * view-holder pattern so recycled rows skip the view lookups.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.bean.NoticeBean;

import java.util.List;

/**
 * 系统通知列表: 每行显示标题、内容和时间
 */
public class SystemInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference and getCount reads its size on each call, so callers change
	 * this list and then notify the adapter.
	 */
	private List<NoticeBean> mList;

	public SystemInfoAdapter(Context context, List<NoticeBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NoticeBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it does not stay the same for an item whose position
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated and its holder attached as a tag only when no recycled view is
		// offered; reused rows get their holder back from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.systeminfo_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tvInfoTitle = (TextView) convertView.findViewById(R.id.tvInfoTitle);
			viewHolder.tvInfoDetail = (TextView) convertView.findViewById(R.id.tvInfoDetail);
			viewHolder.tvInfoTime = (TextView) convertView.findViewById(R.id.tvInfoTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every bound field is overwritten, so a reused row shows no leftover text from its
		// previous item.
		NoticeBean bean = getItem(position);
		viewHolder.tvInfoTitle.setText(bean.getTitle());
		viewHolder.tvInfoDetail.setText(bean.getContent());
		viewHolder.tvInfoTime.setText(bean.getCreated_at());
		return convertView;
	}

	class ViewHolder {
		TextView tvInfoTitle;
		TextView tvInfoDetail;
		TextView tvInfoTime;
	}
}
