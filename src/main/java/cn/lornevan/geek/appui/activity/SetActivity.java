/*
 * Shows the settings screen for the user passed in the intent: three on/off switches (push, being
 * booked, SMS reminder), a change-password entry and logout. afterViews reads the "userInfoBean"
 * extra and sets the switches from its "1"/"0" strings through initState. It then attaches a
 * listener to each switch. A change updates the bean, copies all three values into the user data
 * from UserUtil, and posts all three current values to user/setting_modify. Logout posts to
 * user/logout, and on success calls the UserUtil and RongCloudUtil logouts and returns to
 * MainActivity.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.ToggleButton;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.UserInfoBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.UserUtil;
import cn.lornevan.geek.util.rongc.RongCloudUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.set_activity)
public class SetActivity extends BaseActivity {

    @ViewById
    TopBar topBar;
    @ViewById
    ToggleButton btnPush;
    @ViewById
    ToggleButton btnAppointment;
    @ViewById
    ToggleButton btnMsgRemind;

    /**
     * Values sent to the server, "1" for on and "0" for off. initState seeds them and each toggle
     * overwrites its own, so every request carries the latest state of all three switches, not
     * only the one just changed.
     */
    private String mSwitch_push;
    private String mSwitch_sms;
    private String mswitch_bespeak;
    /**
     * Bean read from the intent extra; the toggle listeners write into it and saveSetChange copies
     * from it.
     */
    private UserInfoBean mUserInfoBean;

    @AfterViews
    void afterViews() {

        topBar.setTitle("设置");

        mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra( "userInfoBean" );
        // Runs before the listeners below are attached, so setting the toggles to their saved
        // state here reaches no listener and sends no request.
        initState( mUserInfoBean );

        //推送开关
        btnPush.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean flag) {
                // Each toggle follows the same order: update the bean, copy it into the user data,
                // update the request field, then send. Example: turning push off sets switch_push
                // to "0" in both beans and posts switch_push=0 with the other two values
                // unchanged.
                mUserInfoBean.setSwitch_push( flag ? "1" : "0" );
//                更新数据源
                saveSetChange();
                mSwitch_push = flag ? "1" : "0";
                requestSetModify();
            }
        });
        //被预约开关
        btnAppointment.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean flag) {
                mUserInfoBean.setSwitch_bespeak( flag ? "1" : "0" );
//                更新数据源
                saveSetChange();
                mswitch_bespeak = flag ? "1" : "0";
                requestSetModify();
            }
        });
        //短信提醒开关
        btnMsgRemind.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean flag) {
                mUserInfoBean.setSwitch_sms( flag ? "1" : "0" );
                //更新数据源
                saveSetChange();
                mSwitch_sms = flag ? "1" : "0";
                requestSetModify();
            }
        });
    }

    /**
     * 修改开关后，修改数据源
     */
    private void saveSetChange() {
        // Copies all three switch values from mUserInfoBean into the UserInfoBean inside the
        // MeResponse from UserUtil, so other readers of that object see the new settings; it does
        // nothing when the response or its data is null.
        MeResponse meResponse = UserUtil.getUserInfo();
        if (meResponse != null && meResponse.getData() != null) {
            UserInfoBean userInfoBean = meResponse.getData();
            userInfoBean.setSwitch_bespeak( mUserInfoBean.getSwitch_bespeak() );
            userInfoBean.setSwitch_sms( mUserInfoBean.getSwitch_sms() );
            userInfoBean.setSwitch_push( mUserInfoBean.getSwitch_push() );
        }
    }

    /**
     * 修改密码
     */
    @Click
    public void laySetPwd() {
        ChangePwdActivity.launch( this );
    }

    @Click
    void layExit() {
        // One tap sends the logout request; no confirmation is asked.
        requestLogout();
    }

    @Override
    protected boolean transferInAnim() {
        return false;
    }

    @Override
    protected boolean transferOutAnim() {
        return false;
    }

    /**
     * A switch is on only when its value equals "1"; "0", null or any other string turns it off,
     * and TextUtils.equals accepts null without throwing. A null bean leaves both the fields and
     * the toggles as they were.
     */
    private void initState(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            mSwitch_push = userInfoBean.getSwitch_push();
            if (TextUtils.equals( userInfoBean.getSwitch_push(), "1" )) {
                btnPush.toggleOn();
            } else {
                btnPush.toggleOff();
            }
            mswitch_bespeak = userInfoBean.getSwitch_bespeak();
            if (TextUtils.equals( userInfoBean.getSwitch_bespeak(), "1" )) {
                btnAppointment.toggleOn();
            } else {
                btnAppointment.toggleOff();
            }
            mSwitch_sms = userInfoBean.getSwitch_sms();
            if (TextUtils.equals( userInfoBean.getSwitch_sms(), "1" )) {
                btnMsgRemind.toggleOn();
            } else {
                btnMsgRemind.toggleOff();
            }
        }
    }

    /**
     * Every callback is empty, so the server's reply changes neither the screen nor the local
     * values.
     */
    private void requestSetModify() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl( "user/setting_modify" ).setMethod( HttpMethod.POST ).setTag( this );
        httpRequest.addParams( "switch_sms", mSwitch_sms );
        httpRequest.addParams( "switch_bespeak", mswitch_bespeak );
        httpRequest.addParams( "switch_push", mSwitch_push );
        httpRequest.execute( new EntityCallback<Response<UserInfoBean>, UserInfoBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response<UserInfoBean> res) {
            }

            @Override
            public void onFinished() {
            }
        } );
    }

    /**
     * The loading indicator is shown in onStart and hidden in onFinished.
     */
    private void requestLogout() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl( "user/logout" ).setMethod( HttpMethod.POST ).setTag( this );
        httpRequest.execute( new EntityCallback<Response<Object>, Object>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                // On success the user logout runs, the server's message is shown as a toast, the
                // chat logout runs, this screen finishes and MainActivity is started.
                UserUtil.logout();
                ToastMaster.show( SetActivity.this, res.getMessage() );
                RongCloudUtil.logout();
                finish();
                MainActivity.launch( SetActivity.this );
                finish();

            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        } );
    }

    /**
     * Stores the bean under the "userInfoBean" key that afterViews reads; the generated
     * SetActivity_ subclass is the class started.
     */
    public static void launch(Context context, UserInfoBean userInfoBean) {
        Intent intent = new Intent( context, SetActivity_.class );
        intent.putExtra( "userInfoBean", userInfoBean );
        context.startActivity( intent );
    }

    /**
     * Page analytics: the start and resume calls here pair with the end and pause calls in
     * onPause, keyed by TAG.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( TAG );
        MobclickAgent.onResume( this );
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( TAG );
        MobclickAgent.onPause( this );
    }
}
