/*
 * Lets the user bind an Alipay account and real name. launch may pass an existing
 * AlipayAccountBean in the intent, and afterViews reads it back to pre-fill both fields. The
 * confirm button validates both fields and shows a two-button dialog with the values, and only the
 * right-hand button sends the POST to ACCOUNT_PAY_MODIFY. On success the returned bean is posted
 * on the default EventBus as an AlipayAccountModifySuccessEvent, a toast shows the server message,
 * and the screen closes.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.Api;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AlipayAccountBean;
import cn.lornevan.geek.bean.AlipayAccountModifySuccessEvent;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.GDialog;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.alipay_activity)
public class AlipayActivity extends BaseActivity {
	@ViewById EditText etAlipayAccount;
	@ViewById EditText etAlipayName;
	@ViewById TopBar topBar;
	
	private AlipayAccountBean mAlipayAccountBean;
	
	@AfterViews
	void afterViews() {
		topBar.setTitle("支付宝账号");
		// This is null when launch received no bean, and then both fields stay empty.
		mAlipayAccountBean = (AlipayAccountBean)getIntent().getSerializableExtra("alipayAccountBean");
		if(mAlipayAccountBean != null){
			etAlipayAccount.setText(mAlipayAccountBean.getAlipay_account());
			etAlipayName.setText(mAlipayAccountBean.getAlipay_name());
		}
	}
	
	@Click
	void btnAlipaySure() {
		// Only the trimmed value is sent, so input made only of spaces counts as empty and stops
		// here with a toast and focus on the field.
		final String alipayAccount = etAlipayAccount.getText().toString().trim();
		if (TextUtils.isEmpty(alipayAccount)) {
			ToastMaster.show(this, "请输入支付宝账号");
			etAlipayAccount.requestFocus();
			return;
		}
		
		final String alipayName = etAlipayName.getText().toString().trim();
		if (TextUtils.isEmpty(alipayName)) {
			ToastMaster.show(this, "请输入您的真实姓名");
			etAlipayName.requestFocus();
			return;
		}
		
		View contentView = View.inflate(this, R.layout.alipay_dialog_meg, null);
		TextView tvDialogAccount = (TextView) contentView.findViewById(R.id.tvDialogAccount);
		TextView tvDialogName = (TextView) contentView.findViewById(R.id.tvDialogName);
		// The dialog shows the untrimmed text, while the request uses the trimmed copies held in
		// the final locals.
		tvDialogAccount.setText("支付宝账号: " + etAlipayAccount.getText().toString());
		tvDialogName.setText("支付宝姓名: " + etAlipayName.getText().toString());
		
		GDialog.getDoubleBtnDialog(this, new GDialog.OnClickDoubleBtnListener() {
			
			@Override
			public void onClickRightBtn(GDialog dialog) {
				dialog.dismiss();
				// The dialog is dismissed before the request starts, and the left button only
				// dismisses, so cancelling sends nothing.
				requestModifyAlipay(alipayAccount, alipayName);
			}
			
			@Override
			public void onClickLeftBtn(GDialog dialog) {
				dialog.dismiss();
			}
		}, "请确认绑定支付宝信息", contentView, "取消", "确认").show();
	}
	
	private void requestModifyAlipay(final String alipayAccount, final String alipayName) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl(Api.ACCOUNT_PAY_MODIFY).setMethod(HttpMethod.POST).setTag(AlipayActivity.this);
		httpRequest.addParams("alipay_account", alipayAccount);
		httpRequest.addParams("alipay_name", alipayName);
		httpRequest.execute(new EntityCallback<Response<AlipayAccountBean>, AlipayAccountBean>() {
			
			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onSuccess(Response<AlipayAccountBean> res) {
				// The field is updated before the event is posted, so subscribers get the server's
				// copy of the account and not the typed text.
				mAlipayAccountBean = res.getData();
				EventBus.getDefault().post(new AlipayAccountModifySuccessEvent(mAlipayAccountBean));
				ToastMaster.show(AlipayActivity.this, res.getMessage());
				finish();
			}
			
			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}
	
	public static void launch(Context context, AlipayAccountBean alipayAccountBean) {
		// This targets the AlipayActivity_ subclass that AndroidAnnotations generates for
		// @EActivity, and the extra is added only when the bean is non-null.
		Intent intent = new Intent(context, AlipayActivity_.class);
		if(alipayAccountBean != null){
			intent.putExtra("alipayAccountBean", alipayAccountBean);
		}
		context.startActivity(intent);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Page tracking uses BaseActivity's TAG; onPageStart here pairs with onPageEnd in onPause.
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
