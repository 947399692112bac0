/*
 * Shows an employer's view of one booking, loaded by booking id from "bespeak/send_info", and lets
 * the user pay, cancel, confirm finished work or book again. Every load runs through
 * handlerBossSendInfo, which fills the views, picks the action panel with orderState and caches
 * the fields the buttons pass on. After a cancel or a work confirmation succeeds, and when a
 * PayFinishedEvent arrives, the details are reloaded and a BossDecisionEvent carrying the new
 * status label is posted on EventBus. The activity is registered on EventBus from afterViews until
 * onDestroy.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.CircleImageView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.BespeakBossInfoBean;
import cn.lornevan.geek.bean.PayOrderInfoBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.BossDecisionEvent;
import cn.lornevan.geek.event.PayFinishedEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.pay.alipay.Alipay;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.StatusStrUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 老板角度--- 需求详情
 * 
 */
@EActivity(R.layout.dementdetail_for_boss_activity)
public class DemendDetailForBossActivity extends BaseActivity {

	@ViewById
	TopBar topBar;
	@ViewById
	LinearLayout layDementState2;
	@ViewById
	LinearLayout layDementState3;
	@ViewById
	LinearLayout layDementState4;
	@ViewById
	ScrollView layRoot;
	@ViewById
	LinearLayout layStateHint;
	@ViewById
	CircleImageView imgHead;
	@ViewById
	TextView tvDay, tvPrice, tvName, tvInfo, tvMotto, tvProject, tvDementType,
			tvDementDesc, tvStartJobTime, tvOrderBillState, tvStateHint;

	/**
	 * Copied from the most recent non-null detail response; each starts empty, so a button pressed
	 * before the first load passes empty strings.
	 */
	private String bespeakId = "", id = "", orderId = "", orderAmount = "",
			bespeakDays = "", startDate = "", geekName = "", geekId = "",
			dailyPay = "";

	/**
	 * The id travels under the "bespeak_id" extra, which afterViews reads back.
	 */
	public static void launch(Context context, String bespeak_id) {
		Intent intent = new Intent(context, DemendDetailForBossActivity_.class);
		intent.putExtra("bespeak_id", bespeak_id);
		context.startActivity(intent);
	}

	@AfterViews
	void afterViews() {
		topBar.setTitle("需求详情");
		// The root stays invisible until handlerBossSendInfo gets a non-null bean, and all three
		// action panels stay hidden until the status is known.
		layRoot.setVisibility(View.INVISIBLE);
		layDementState2.setVisibility(View.GONE);
		layDementState3.setVisibility(View.GONE);
		layDementState4.setVisibility(View.GONE);
		bespeakId = getIntent().getStringExtra("bespeak_id");
		requestBossSendInfo(bespeakId);

		// Needed for onEventMainThread to be called; onDestroy undoes it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Click
	void btnDoPay() {
		// Sends the values cached by the last successful detail load.
		PayActivity
				.launch(this, orderId, dailyPay, bespeakDays, startDate,
						orderAmount, geekName);
	}

	@Click
	void btnCancelPay() {
		// 取消
		requestBossOrderCancel(bespeakId);
	}

	@Click
	void btnConfirmWorkAndPay() {
		// 工作以确认并且支付
		requestConfirmWorkAndPay(bespeakId);
	}

	@Click
	void btnAppointmentAgain() {
		// 重新预约
		EditYuyueInfoActivity.launch(this, geekId, dailyPay);

	}

	/**
	 * 请求需求详情
	 * 
	 * @param bespeak_id
	 */
	private void requestBossSendInfo(String bespeak_id) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("bespeak/send_info").setMethod(HttpMethod.POST)
				.setTag(this);

		httpRequest.addParams("bespeak_id", bespeak_id);

		httpRequest
				.execute(new EntityCallback<Response<BespeakBossInfoBean>, BespeakBossInfoBean>() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onSuccess(Response<BespeakBossInfoBean> res) {
						handlerBossSendInfo(res);
					}

					@Override
					public void onFinished() {
						cancelLoading();
					}
				});
	}

	/**
	 * 老板支付
	 * 
	 * @param id
	 * @param order_id
	 * @param order_amount
	 * @param bespeak_days
	 * @param start_date
	 */
	private void requestBossPay(String id, String order_id,
			String order_amount, String bespeak_days, String start_date) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("account/pay").setMethod(HttpMethod.POST)
				.setTag(this);

		httpRequest.addParams("id", id);
		httpRequest.addParams("order_id", order_id);
		httpRequest.addParams("order_amount", order_amount);
		httpRequest.addParams("bespeak_days", bespeak_days);
		httpRequest.addParams("start_date", start_date);

		httpRequest
				.execute(new EntityCallback<Response<PayOrderInfoBean>, PayOrderInfoBean>() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onSuccess(Response<PayOrderInfoBean> res) {
						// Hands the order data returned by the server to Alipay; only a "9000"
						// result reloads the details and posts an event with an empty label.
						Alipay alipay = new Alipay(
								DemendDetailForBossActivity.this);
						alipay.pay(res.getData());
						alipay.setOnPayListener(new Alipay.OnPayListener() {

							@Override
							public void onPayResult(String resultStatus) {

								// 判断resultStatus 为"9000"则代表支付成功
								if (resultStatus.equals("9000")) {
									// 支付成功
									requestBossSendInfo(bespeakId);
									EventBus.getDefault().post(
											new BossDecisionEvent(""));
								} else if (resultStatus.equals("8000")) {
								}

							}
						});

					}

					@Override
					public void onFinished() {
						cancelLoading();
					}
				});
	}

	/**
	 * 老板操作取消
	 * 
	 * @param bespeak_id
	 */
	private void requestBossOrderCancel(String bespeak_id) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("order/cancel").setMethod(HttpMethod.POST)
				.setTag(this);

		httpRequest.addParams("bespeak_id", bespeak_id);

		httpRequest.execute(new EntityCallback<Response<Object>, Object>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(Response<Object> res) {
				// Shows the server message, reloads so the panels match the new status, and posts
				// "已取消", the same label orderState checks for.
				ToastMaster.show(DemendDetailForBossActivity.this,
						res.getMessage());
				requestBossSendInfo(bespeakId);
				EventBus.getDefault().post(new BossDecisionEvent("已取消"));
			}

			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}

	/**
	 * 确定工作和支付
	 * 
	 * @param bespeak_id
	 */
	private void requestConfirmWorkAndPay(String bespeak_id) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("order/confirm_boss").setMethod(HttpMethod.POST)
				.setTag(this);

		httpRequest.addParams("bespeak_id", bespeak_id);

		httpRequest.execute(new EntityCallback<Response<Object>, Object>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(Response<Object> res) {
				// Same steps as a cancel, but the posted label is "工作已确认".
				ToastMaster.show(DemendDetailForBossActivity.this,
						res.getMessage());
				requestBossSendInfo(bespeakId);
				EventBus.getDefault().post(new BossDecisionEvent("工作已确认"));
			}

			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}

	/**
	 * A null data object leaves every view and cached field unchanged, so on the first load the
	 * page stays invisible.
	 */
	private void handlerBossSendInfo(Response<BespeakBossInfoBean> res) {
		BespeakBossInfoBean bean = res.getData();
		if (null != bean) {
			// orderState only ever makes panels visible, so they are all reset here first;
			// otherwise a panel from the previous status would stay on screen after a refresh.
			layDementState2.setVisibility(View.GONE);
			layDementState3.setVisibility(View.GONE);
			layDementState4.setVisibility(View.GONE);
			tvOrderBillState.setText(StatusStrUtil.boss(bean.getStatus()));
			// For example, 3 days at a daily pay of 500 shows "3x500", and an amount of 1500 shows
			// "总价:￥1500".
			tvDay.setText(bean.getDays() + "x" + bean.getDaily_pay());
			tvPrice.setText("总价:" + "￥" + bean.getAmount());

			// The state is matched on the label StatusStrUtil produced, not on the raw status, so
			// the labels returned there must match the strings in orderState exactly.
			orderState(tvOrderBillState.getText().toString().trim());

			tvProject.setText(bean.getTitle());
			tvDementType.setText(bean.getDomain());
			tvDementDesc.setText(bean.getDemand_desc());
			tvStartJobTime.setText(bean.getStart_date());
			layRoot.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(this, bean.getAvatar(), imgHead,
					R.drawable.img_default_user_small);
			tvName.setText(bean.getNick_name());
			tvInfo.setText(bean.getCity() + "\t|\t" + bean.getDomain());
			tvMotto.setText(bean.getMotto());

			// Both id and geekId take the receiver id; these fields feed btnDoPay and
			// btnAppointmentAgain.
			geekName = bean.getNick_name();
			id = bean.getReceiver_id();
			orderId = bean.getOrder_id();
			orderAmount = bean.getAmount();
			bespeakDays = bean.getDays();
			startDate = bean.getStart_date();
			geekId = bean.getReceiver_id();
			dailyPay = bean.getDaily_pay();
		}
	}

	/**
	 * Maps a status label to hint text, label colour and one action panel: panel 2 for a refusal,
	 * a system cancel, confirmed work or a user cancel; panel 3 when work needs confirming; panel
	 * 4 while payment is pending; no panel while waiting for a reply or while work is in progress.
	 */
	private void orderState(String state) {
		if (state.equals("被婉拒")) {
			tvStateHint.setText("对方婉拒了您的预约。");
			layDementState2.setVisibility(View.VISIBLE);
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_gray_797979));

		} else if (state.equals("等待对方回应")) {
			tvStateHint.setText("等待对方的回应,请注意查收消息");
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_red_FF5D61));

		} else if (state.equals("等待支付")) {
			tvStateHint.setText("预约单天数与金额请与我们的程序员沟通一致。提交支付后将不可更改,客户电话 400-000-0000");
			layDementState4.setVisibility(View.VISIBLE);
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_red_FF5D61));
		} else if (state.equals("系统取消了您的订单")) {
			tvStateHint.setText("系统已经取消了您的订单,如有疑问请联系客服,客服电话 400-000-0000");
			layDementState2.setVisibility(View.VISIBLE);
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_gray_797979));

		} else if (state.equals("需要工作确认")) {
			tvStateHint.setText("付款前,请务必确认工作结束。\n客服电话 400-000-0000");
			layDementState3.setVisibility(View.VISIBLE);
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_red_FF5D61));
		} else if (state.equals("工作已确认")) {
			layStateHint.setVisibility(View.GONE);
			layDementState2.setVisibility(View.VISIBLE);
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_red_FF5D61));
		} else if (state.equals("已取消")) {
			tvStateHint.setText("您已取消了这张订单,您还可以重新预约。");
			layDementState2.setVisibility(View.VISIBLE);
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_gray_797979));
		} else if (state.equals("已支付,工作进行中")) {
			tvStateHint.setText("工作正在进行中,请留意工作确认信息。");
			tvOrderBillState.setTextColor(getResources().getColor(
					R.color.app_red_FF5D61));
		} else {
			// A label outside the list hides the hint text and shows no panel.
			tvStateHint.setVisibility(View.GONE);
		}
	}

	// 支付完成 更新订单状态
	public void onEventMainThread(PayFinishedEvent event) {
		// Reloads so the page shows the paid state, and passes the in-progress label on to other
		// subscribers.
		requestBossSendInfo(bespeakId);
		EventBus.getDefault().post(new BossDecisionEvent("已支付,工作进行中"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking keyed by TAG; it pairs with the onPageEnd and onPause calls in
		// onPause.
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
