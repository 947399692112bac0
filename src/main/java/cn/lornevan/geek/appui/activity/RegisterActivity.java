/*
 * Serves both registration and password reset, chosen by the "type" extra. afterViews adapts the
 * title, the button text and the agreement link, and hides the four error labels. btnGetCode
 * checks the phone, asks the server for an SMS code tagged with the type and starts a 60-second
 * countdown on the button. btnSure checks all four fields, shows the label for each failed check,
 * and posts to "user/register" or "user/forget". Each request shows the loading indicator until it
 * finishes; a successful register or reset closes the screen.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.Config;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.okhttp2.core.RequestParams;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.register_activity)
public class RegisterActivity extends BaseActivity{

    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_FORGET = "forget";

    @ViewById
    TopBar topBar;
    @ViewById
    TextView tvPhone, tvCode, tvPwd, tvPwdCheck;
    @ViewById
    EditText etPhone, etCode, etPwd, etPwdCheck;
    @ViewById
    Button btnGetCode, btnAgree, btnSure;

    @AfterViews
    void afterViews(){
        // May be null when launched without a type; isRegister is then false and the screen runs
        // in reset mode.
        type = getIntent().getStringExtra("type");
        topBar.setTitle(isRegister()?"注册":"重置密码");
        btnAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnAgree.setVisibility(isRegister()?View.VISIBLE:View.GONE);
        btnSure.setText(isRegister()?"注册":"重置密码");
        tvPhone.setVisibility(View.GONE);
        tvCode.setVisibility(View.GONE);
        tvPwd.setVisibility(View.GONE);
        tvPwdCheck.setVisibility(View.GONE);
    }

    @Click
    void btnGetCode(){
        boolean isOk = true;
        String phone = etPhone.getText().toString().trim();
        // Only the length is checked: any trimmed entry of exactly 11 characters passes, and an
        // empty one fails.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            isOk = false;
        }
        // The label is hidden again on a later valid attempt, not just shown on failure.
        tvPhone.setVisibility(isOk ? View.GONE : View.VISIBLE);
        if (isOk) {
            RequestParams params = new RequestParams();
            params.put("user_tel", phone);
            params.put("code_type", type);
            requestSendCode(params);
            // 60000 ms with 1000 ms ticks: the button shows whole seconds left, so 45000 ms
            // remaining reads "45 秒". The countdown starts whether or not the code request
            // succeeds.
            int count = 60000, interval = 1000;
            timerCount = new TimerCount(count, interval);
            timerCount.start();
        }
    }

    @Click
    void btnAgree(){
        WebActivity.launch(this, "注册协议", "https://"+Config.getHost()+"/webview/reg_agreement");
    }

    @Click
    void btnSure(){
        // Every field is checked before deciding, so all failing labels appear together rather
        // than stopping at the first.
        boolean isOk = true;
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            isOk = false;
        }
        tvPhone.setVisibility(isOk ? View.GONE : View.VISIBLE);
        boolean isOkCode = true;
        String code = etCode.getText().toString().trim();
        // The code needs at least 4 characters and the password at least 6, so "12345" fails the
        // password check. The confirmation must equal the trimmed password exactly.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            isOkCode = false;
        }
        tvCode.setVisibility(isOkCode ? View.GONE : View.VISIBLE);
        boolean isOkPwd = true;
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            isOkPwd = false;
        }
        tvPwd.setVisibility(isOkPwd ? View.GONE : View.VISIBLE);
        boolean isOkPwdCheck = true;
        String pwdCheck = etPwdCheck.getText().toString().trim();
        if (!TextUtils.equals(pwdCheck, pwd)) {
            isOkPwdCheck = false;
        }
        tvPwdCheck.setVisibility(isOkPwdCheck ? View.GONE : View.VISIBLE);
        // The request is sent only when all four checks pass.
        if (isOk && isOkCode && isOkPwd && isOkPwdCheck) {
            RequestParams params = new RequestParams();
            params.put("username", phone);
            params.put("check_code", code);
            params.put("password", pwd);
            params.put("confirmpass", pwdCheck);
            requestRegisterOrForget(params);
        }
    }

    private void requestSendCode(RequestParams params){
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("user/sms_check_code")
                .setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.setParams(params);
        httpRequest.execute(new EntityCallback<Response<Object>, Object>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                // Shows whatever message the server returns; the countdown keeps running
                // regardless.
                ToastMaster.show(RegisterActivity.this, res.getMessage());
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void requestRegisterOrForget(RequestParams params){
        HttpRequest httpRequest = new HttpRequest();
        // Both modes send the same four parameters; only the endpoint differs.
        httpRequest.setUrl(isRegister()?"user/register":"user/forget");
        httpRequest.setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.setParams(params);
        httpRequest.execute(new EntityCallback<Response<Object>, Object>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                ToastMaster.show(RegisterActivity.this, res.getMessage());
                // The screen closes only on success, so after a failure the entered fields remain
                // for another try.
                finish();
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    /**
     * While counting down, the code button is made unclickable, greyed and labelled with the
     * seconds left. Each tick reapplies this state, and onFinish restores the clickable blue
     * button.
     */
    private class TimerCount extends CountDownTimer {

        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetCode.setClickable(false);
            btnGetCode.setText(millisUntilFinished / 1000 + " 秒");
            btnGetCode.setBackgroundResource(R.drawable.selector_gray_btn);
        }

        @Override
        public void onFinish() {
            btnGetCode.setClickable(true);
            btnGetCode.setText("获取验证码");
            btnGetCode.setBackgroundResource(R.drawable.selector_blue_btn);
        }
    }

    /**
     * Exact match only: any other value, including null, means password reset.
     */
    private boolean isRegister(){
        return TextUtils.equals(type, TYPE_REGISTER);
    }

    private String type;
    private TimerCount timerCount;

    /**
     * A countdown still running would keep this screen and update its views after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerCount != null) {
            timerCount.cancel();
        }
    }

    /**
     * type should be TYPE_REGISTER or TYPE_FORGET; it decides both the layout and the endpoint.
     */
    public static void launch(Context context, String type){
        Intent intent = new Intent(context, RegisterActivity_.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Reports page start and end to Umeng analytics under TAG, paired with onPause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
