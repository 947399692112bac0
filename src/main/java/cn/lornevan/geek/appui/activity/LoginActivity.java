/*
 * Logs in with a phone number and password: the form is checked locally, then POSTed to
 * user/login. A good response is stored through UserUtil and used to connect to RongIM with its
 * token. After connecting, the bespeak list is fetched so each bespeak and its other party are
 * saved as chat group and user in the RongCloud store. The screen then closes, first opening
 * PersonalActivity when the account has no profile.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.BespeakBean;
import cn.lornevan.geek.bean.GeekGroupRcBean;
import cn.lornevan.geek.bean.GeekUserRcBean;
import cn.lornevan.geek.bean.TokenBean;
import cn.lornevan.geek.bean.UserInfoBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.okhttp2.core.RequestParams;
import cn.lornevan.geek.util.UserUtil;
import cn.lornevan.geek.util.rongc.RongCloudUtil;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login_activity)
public class LoginActivity extends BaseActivity {
	@ViewById TopBar topBar;
	@ViewById EditText etPhoneNum;
	@ViewById EditText etCode;
	@ViewById Button btnForgetPwd;
	@ViewById Button btnLogin;

	@AfterViews
	void afterViews() {
		topBar.setTitle("登录");
		// Prefills the last stored mobile, so a returning user only types the password.
		String mobile = UserUtil.getMobile();
		if(!TextUtils.isEmpty(mobile)) {
			etPhoneNum.setText(mobile);
		}
		btnForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	@Click
	void btnLogin() {
		String phone = etPhoneNum.getText().toString().trim();
		// Only the length is checked: the trimmed input must be exactly 11 characters, and digits
		// are not enforced.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			ToastMaster.show(this, "手机号码格式不正确！");
			etPhoneNum.requestFocus();
			return;
		}
		
		String pwd = etCode.getText().toString().trim();
		// The password is trimmed, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(pwd)) {
			ToastMaster.show(this, "密码不能为空！");
			etCode.requestFocus();
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("password", pwd);
		requestLogin(params);
	}

	@Click
	void btnForgetPwd() {
		// Password recovery reuses the register screen in its "forget" mode.
		RegisterActivity.launch(this, "forget");
	}

	private void requestLogin(RequestParams params) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("user/login").setMethod(HttpMethod.POST).setTag(this);
		httpRequest.setParams(params);
		httpRequest.execute(new EntityCallback<MeResponse, UserInfoBean>() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(MeResponse res) {
				ToastMaster.show(LoginActivity.this, res.getMessage());
				// The typed phone is put on the response before UserUtil.login stores it, which
				// gives afterViews its prefill value next time.
				res.setMobile(etPhoneNum.getText().toString().trim());
				UserUtil.login(res); // 登录了
				// The user is already stored as logged in before the chat connection is tried, so
				// a failed connect still leaves them logged in, with this screen open.
				RongCloudConnect(res);
			}

			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}
	
	private void RongCloudConnect(final MeResponse res) {
		String token = res.getRongyun_token();
		// Only a successful connect goes on to the bespeak list; an error or a rejected token just
		// dismisses the loading indicator.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String arg0) {
				requestBespeakList(res.hasProfile());
				cancelLoading();
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
				cancelLoading();
			}

			@Override
			public void onTokenIncorrect() {
				cancelLoading();
			}
		});
	}
	
	
	private void requestGetToken() {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("message/user_register")
		.setMethod(HttpMethod.POST).setTag(this);
		httpRequest.execute(new EntityCallback<Response<TokenBean>, TokenBean>() {
			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onSuccess(Response<TokenBean> res) {
			}

			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}
	
	public void requestBespeakList(final boolean hasProfile) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("bespeak/list")
		.setMethod(HttpMethod.POST)
		.setTag(this);
		// Runs only after login and the chat connect have both succeeded; if this request fails,
		// finish is never reached and the login screen stays.
		httpRequest.execute(new EntityCallback<Response<List<BespeakBean>>, List<BespeakBean>>() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(Response<List<BespeakBean>> res) {
				List<BespeakBean> list = res.getData();
				if (list != null && !list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						// Each bespeak becomes a group keyed by its bespeak id, with its title and
						// head portrait, and its other party becomes a user with their id,
						// nickname and avatar.
						GeekGroupRcBean groupRc = new GeekGroupRcBean(list.get(i).getBespeak_id(), list.get(i).getTitle(), list.get(i).getHead_portrait());
						RongCloudUtil.getDbServer().addGroup(groupRc);
						GeekUserRcBean userRc = new GeekUserRcBean(list.get(i).getOther_user_id(), list.get(i).getOther_nick_name(), list.get(i).getOther_avatar());
						RongCloudUtil.getDbServer().addUser(userRc);
					}
				}
				// Runs even for an empty list, after all entries have been added to the store.
				RongCloudUtil.getDBdata();
				
				if(!hasProfile) {
					// Started before finish, so the profile setup screen opens in place of the
					// login screen.
					PersonalActivity.launch(LoginActivity.this, null);
				}
				
				finish();
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	public static void launch(Context context) {
		// Starts the generated LoginActivity_ subclass.
		Intent intent = new Intent(context, LoginActivity_.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing and session tracking opened here are closed in onPause.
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
