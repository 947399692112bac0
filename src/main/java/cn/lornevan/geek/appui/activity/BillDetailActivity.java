/*
 * Shows one bill read-only. launch puts a BillBean into the intent, and afterViews fills in the
 * amount, order id, subject, creation time and status. BillStateUtil derives the status text from
 * both the receiver id and the status, but the text colour from the status alone.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.BillBean;
import cn.lornevan.geek.util.BillStateUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.billdetail_activity)
public class BillDetailActivity extends BaseActivity {
	@ViewById TextView sumTv;
	@ViewById TextView orderNoTV;
	@ViewById TextView nameTV;
	@ViewById TextView timeTV;
	@ViewById TextView stateTV;
	
	@ViewById TopBar topBar;
	
	private BillBean mBillBean;

	@AfterViews
	void afterViews() {
		topBar.setTitle("账单详情");
		mBillBean = (BillBean) getIntent().getSerializableExtra("billBean");
		// Without a billBean extra, every view keeps its layout default.
		if(mBillBean != null){
			sumTv.setText(mBillBean.getAmount());
			orderNoTV.setText(mBillBean.getOrder_id());
			nameTV.setText(mBillBean.getSubject());
			timeTV.setText(mBillBean.getCreated_at());
			stateTV.setText(BillStateUtil.getStateName(mBillBean.getReceiver_id(), mBillBean.getStatus()));
			stateTV.setTextColor(BillStateUtil.getStateTextColor(mBillBean.getStatus()));
		}
	}

	public static void launch(Context context, BillBean billBean) {
		Intent intent = new Intent(context, BillDetailActivity_.class);
		// The bean is put even when it is null; afterViews then skips filling the views.
		intent.putExtra("billBean", billBean);
		context.startActivity(intent);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(TAG);
	    MobclickAgent.onResume(this);
	}
	        
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}
}
