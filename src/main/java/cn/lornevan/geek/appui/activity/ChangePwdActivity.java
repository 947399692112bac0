/*
 * Changes the signed-in user's password. confirmBtn checks that the old and new passwords are not
 * blank and that the confirmation equals the new one. It then builds a form with the current
 * user's mobile number and passes it to requestUpdatePwd, which POSTs it to USER_PASSWORD_MODIFY
 * behind a loading indicator. On success the server message is shown as a toast and the screen
 * closes. afterViews enables swipe-back from the left edge and sets the title.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cn.lornevan.geek.Api;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.lib.view.swipeback.SwipeBackLayout;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.okhttp2.core.RequestParams;
import cn.lornevan.geek.util.UserUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.change_pwd_activity)
public class ChangePwdActivity extends BaseActivity {
	
	@ViewById TopBar topBar;
	@ViewById EditText edPwdOld;
	@ViewById EditText edPwdNew;
	@ViewById EditText edPwdCheck;
	
	@Click 
	void confirmBtn(){
		String pwdOld = edPwdOld.getText().toString().trim();
		if (TextUtils.isEmpty(pwdOld)) {
			ToastMaster.show(this, "请输入原密码！");
			edPwdOld.requestFocus();
			return;
		}
		String pwdNew = edPwdNew.getText().toString().trim();
		if(TextUtils.isEmpty(pwdNew)){
			ToastMaster.show(this, "请输入新密码！");
			edPwdNew.requestFocus();
			return;
		}
		String pwdCheck = edPwdCheck.getText().toString().trim();
		// Both strings are already trimmed, so "abc " and "abc" match. pwdNew is non-empty by this
		// point, so an empty confirmation always fails here.
		if(!TextUtils.equals(pwdNew, pwdCheck)){
			ToastMaster.show(this, "两次输入的密码不一样");
			edPwdCheck.requestFocus();
			return;
		}
		RequestParams params = new RequestParams();
		// The mobile number comes from UserUtil's stored user info, not from any input on this
		// screen.
		params.put("user_tel", UserUtil.getUserInfo().getMobile());
		params.put("oldpass", pwdOld);
		params.put("password", pwdNew);
		// confirmpass carries the same value as password, because it has just passed the equality
		// check.
		params.put("confirmpass", pwdCheck);
		requestUpdatePwd(params);
	}
	
	private void requestUpdatePwd(RequestParams params) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl(Api.USER_PASSWORD_MODIFY).setMethod(HttpMethod.POST).setTag(ChangePwdActivity.this);
		httpRequest.setParams(params);
		// Response<Object> is used because only the message is read from the reply.
		httpRequest.execute(new EntityCallback<Response<Object>, Object>() {
			
			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onSuccess(Response<Object> res) {
				ToastMaster.show(ChangePwdActivity.this, res.getMessage());
				finish();
			}
			
			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}
	
	@AfterViews
	void afterViews() {
		setDragEdge(SwipeBackLayout.DragEdge.LEFT);
		
		topBar.setTitle("修改密码");
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ChangePwdActivity_.class);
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
