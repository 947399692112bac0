/*
 * Binds a list of bill records to list rows, keeping a view holder in each row's tag so a recycled
 * row skips the findViewById lookups. getView either inflates a row or reuses one, then passes the
 * holder and the bill to handleData, which fills in the text, the icon and the state. It then sets
 * a click that opens that bill's detail screen. The adapter keeps the list it was given and reads
 * from it on every call rather than copying it.
 */
package cn.lornevan.geek.appui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.BillDetailActivity;
import cn.lornevan.geek.bean.BillBean;
import cn.lornevan.geek.util.BillStateUtil;
import cn.lornevan.geek.util.ViewCompat;

import java.util.List;

public class BillAdapter extends BaseAdapter {
	private Context mContext;
	private List<BillBean> mList;

	public BillAdapter(Context context, List<BillBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BillBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not stay with a bill if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.mybill_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgBillIcon = (ImageView) convertView.findViewById(R.id.imgBillIcon);
			viewHolder.tvBillSum = (TextView) convertView.findViewById(R.id.tvBillSum);
			viewHolder.tvBillOrder = (TextView) convertView.findViewById(R.id.tvBillOrder);
			viewHolder.tvBillState = (TextView) convertView.findViewById(R.id.tvBillState);
			viewHolder.tvBillTime = (TextView) convertView.findViewById(R.id.tvBillTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		handleData(viewHolder, getItem(position),position);
		// The listener is replaced on every bind, so a recycled row opens the bill now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BillDetailActivity.launch(mContext, getItem(position));
			}
		});
		return convertView;
	}

	private void handleData(ViewHolder holder, BillBean billBean,int position) {
		holder.tvBillOrder.setText("订单编号:" + billBean.getOrder_id());
		holder.tvBillSum.setText(billBean.getAmount());
		holder.tvBillTime.setText(billBean.getCreated_at());
		 // A receiver_id of "1" picks the income icon and "0" picks the pay icon. Any other value,
		 // null included, gets icon_tui, because TextUtils.equals treats null as unequal to both
		 // strings.
		 if (TextUtils.equals(billBean.getReceiver_id(), "1")) {
			ViewCompat.setBackground(holder.imgBillIcon, mContext.getResources().getDrawable(R.drawable.icon_income));
		} else if (TextUtils.equals(billBean.getReceiver_id(), "0")) {
			ViewCompat.setBackground(holder.imgBillIcon, mContext.getResources().getDrawable(R.drawable.icon_pay));
		} else {
			ViewCompat.setBackground(holder.imgBillIcon, mContext.getResources().getDrawable(R.drawable.icon_tui));
		}
		// The state text depends on both receiver_id and status, but its color depends on status
		// alone.
		holder.tvBillState.setText(BillStateUtil.getStateName(billBean.getReceiver_id(), billBean.getStatus()));
		holder.tvBillState.setTextColor(BillStateUtil.getStateTextColor(billBean.getStatus()));
	}

	class ViewHolder {
		ImageView imgBillIcon;
		TextView tvBillSum;
		TextView tvBillOrder;
		TextView tvBillState;
		TextView tvBillTime;
	}
}
