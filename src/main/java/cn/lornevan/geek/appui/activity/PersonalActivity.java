/*
 * Shows and edits the user's profile. After the views are bound, it reads an optional user bean
 * from the launch intent and loads a cached lookup bean on a background thread. It then fills the
 * text views on the UI thread and tags the city and domain views with matching lookup entries.
 * Each row click opens an editor or selector with its own request code, and the returned value is
 * written back into the view. Saving checks required fields in order, builds a new bean from the
 * views and submits it through PersonalUtil only if it differs from the bean shown. A picked head
 * photo is saved in the background and uploaded, and logout goes to the server before the screen
 * closes.
 */
package cn.lornevan.geek.appui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.CircleImageView;
import cn.lornevan.geek.appui.view.PhotoPopupWin;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.UserInfoBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.PersonalUtil;
import cn.lornevan.geek.util.PhotoUtil;
import cn.lornevan.geek.util.UserUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 个人信息
 */
@EActivity(R.layout.personal_activity)
public class PersonalActivity extends BaseActivity {

    /**
     * Request codes given to the editor and selector screens. onActivityResult switches on them,
     * and each *Result method is annotated with the same code.
     */
    public final static int REQUESTCODE_NAME = 1;
    public final static int REQUESTCODE_NICKNAME = 2;
    public final static int REQUESTCODE_QQ = 3;
    public final static int REQUESTCODE_MOTTO = 4;
    public final static int REQUESTCODE_CITY = 5;
    public final static int REQUESTCODE_BUSINESS = 6;

    /**
     * Length limits handed to EditInfoActivity: real name gets 4, nickname 6, and QQ and motto 10.
     */
    public final static int MAX_10 = 10;
    public final static int MAX_6 = 6;
    public final static int MAX_4 = 4;

    @ViewById
    CircleImageView imgHead;
    @ViewById
    TopBar topBar;
    @ViewById
    Button layExit;
    @ViewById
    TextView tvNickName;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvQQ;
    @ViewById
    TextView tvCity;
    @ViewById
    TextView tvBusiness;
    @ViewById
    TextView tvMotto;
    private MeResponse mLoginInfo;
    /**
     * Bean from the launch intent, or null when none was passed. showPersonal reassigns it, and
     * infoChanged compares the edited values against it.
     */
    private UserInfoBean mUserInfoBean = null;
    /**
     * Cached lists of cities and domains. They are used only to find the KVBean whose value equals
     * the shown text.
     */
    private AllBean mAllBean;
    /**
     * Created on the first head click and reused after that.
     */
    PhotoPopupWin photoPopupWin;

    @AfterViews
    void afterViews() {
        topBar.setTitle("个人信息");
        mLoginInfo = UserUtil.getUserInfo();
        mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userInfoBean");
        // With a bean in the intent the back button shows and logout is hidden; without one,
        // logout shows and back does not.
        topBar.showBackBtn(mUserInfoBean != null);
        layExit.setVisibility(mUserInfoBean != null ? View.GONE : View.VISIBLE);
        getAllBean();
    }

    @Background
    void getAllBean() {
        // Runs off the UI thread. showUserInfo then posts to the UI thread, so mAllBean is already
        // set when showPersonal reads it.
        mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
        showUserInfo();
    }

    @UiThread
    void showUserInfo() {
        showPersonal(mUserInfoBean);
    }

    @Click
    void submitSaveBtn() {
        saveModify();
    }

    @Override
    public void onBackPressed() {
        // System back leaves the screen only when the top bar reports it can go back; otherwise
        // the press is ignored.
        if (topBar.canBack()) {
            super.onBackPressed();
        }
    }

    @Click
    void layHead() {
        if (photoPopupWin == null) {
            photoPopupWin = new PhotoPopupWin(this);
        }
        photoPopupWin.show(imgHead);
        // Listeners are set again on every show. Each one dismisses the popup first, and the
        // camera or album choice goes to PhotoUtil, whose result comes back through
        // onActivityResult.
        photoPopupWin.onTake(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPopupWin.dismiss();
                PhotoUtil.doCamera(PersonalActivity.this);
            }
        });
        photoPopupWin.onAlbum(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPopupWin.dismiss();
                PhotoUtil.doAlbum(PersonalActivity.this);
            }
        });
        photoPopupWin.onCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPopupWin.dismiss();
            }
        });
    }

    @Click
    void layName() {
        // The trimmed text now shown becomes the editor's starting value, limited to MAX_4
        // characters.
        String text = tvName.getText().toString().trim();
        EditInfoActivity.launchForResult(this, EditInfoActivity.TITLE_REAL_NAME, text, MAX_4, REQUESTCODE_NAME);
    }

    @Click
    void layNickname() {
        String text = tvNickName.getText().toString().trim();
        EditInfoActivity.launchForResult(this, EditInfoActivity.TITLE_NICK_NAME, text, MAX_6, REQUESTCODE_NICKNAME);
    }

    @Click
    void layQQ() {
        String text = tvQQ.getText().toString().trim();
        EditInfoActivity.launchForResult(this, EditInfoActivity.TITLE_QQ, text, MAX_10, REQUESTCODE_QQ);
    }

    /**
     * TYPE_CITY is passed for the city list; layBusiness passes TYPE_DOMAIN for the business list.
     */
    @Click
    void layCity() {
        SelListActivity.launchForResult(this, tvCity.getText().toString().trim(), SelListActivity.TYPE_CITY, REQUESTCODE_CITY);
    }

    @Click
    void layBusiness() {
        String text = tvBusiness.getText().toString().trim();
        SelListActivity.launchForResult(this, text, SelListActivity.TYPE_DOMAIN, REQUESTCODE_BUSINESS);
    }

    @Click
    void layMotto() {
        String text = tvMotto.getText().toString().trim();
        EditInfoActivity.launchForResult(this, getString(R.string.person_tv_motto), text, MAX_10, REQUESTCODE_MOTTO);
    }

    @Click
    void layExit() {
        // Local logout happens only in the request's onSuccess, so a failed request leaves the
        // user signed in and the screen open.
        requestLogout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled editor or picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == 0) {
                return;
            }
            if (data == null) {
                return;
            }
            // PhotoUtil sees every successful result before the switch, whatever its request code.
            PhotoUtil.onActivityResultHelper(this, requestCode, resultCode, data);
            // 处理结果
            switch (requestCode) {
                case REQUESTCODE_NAME: {
                    nameResult(resultCode, data);
                    break;
                }
                case REQUESTCODE_NICKNAME: {
                    nickNameResult(resultCode, data);
                    break;
                }
                case REQUESTCODE_QQ: {
                    qqResult(resultCode, data);
                    break;
                }
                case REQUESTCODE_MOTTO: {
                    mottoResult(resultCode, data);
                    break;
                }
                case REQUESTCODE_CITY: {
                    cityResult(resultCode, data);
                    break;
                }
                case REQUESTCODE_BUSINESS: {
                    businessResult(resultCode, data);
                    break;
                }
                // This result carries a Bitmap under the "data" extra. It is shown at once, then
                // saved to a file and uploaded off the UI thread.
                case 15: {
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = bundle.getParcelable("data");
                    imgHead.setImageBitmap(bitmap);
                    saveBitmapToFile(bitmap);
                    break;
                }
            }
        }
    }

    @OnActivityResult(REQUESTCODE_NAME)
    void nameResult(int resultCode, Intent data) {
        // The edited text comes back as the "value" string extra; a null intent leaves the view as
        // it was.
        if (data != null) {
            tvName.setText(data.getStringExtra("value"));
        }
    }

    @OnActivityResult(REQUESTCODE_NICKNAME)
    void nickNameResult(int resultCode, Intent data) {
        if (data != null) {
            tvNickName.setText(data.getStringExtra("value"));
        }
    }

    @OnActivityResult(REQUESTCODE_QQ)
    void qqResult(int resultCode, Intent data) {
        if (data != null) {
            tvQQ.setText(data.getStringExtra("value"));
        }
    }

    @OnActivityResult(REQUESTCODE_MOTTO)
    void mottoResult(int resultCode, Intent data) {
        if (data != null) {
            tvMotto.setText(data.getStringExtra("value"));
        }
    }

    @OnActivityResult(REQUESTCODE_CITY)
    void cityResult(int resultCode, Intent data) {
        if (data != null) {
            // The KVBean is kept as the view's tag so saveModify can send its key, while the view
            // shows its value.
            KVBean kvBean = (KVBean) data.getSerializableExtra("value");
            if (kvBean != null) {
                tvCity.setText(kvBean.getValue());
                tvCity.setTag(kvBean);
            }
        }
    }

    @OnActivityResult(REQUESTCODE_BUSINESS)
    void businessResult(int resultCode, Intent data) {
        if (data != null) {
            KVBean kvBean = (KVBean) data.getSerializableExtra("value");
            if (kvBean != null) {
                tvBusiness.setText(kvBean.getValue());
                tvBusiness.setTag(kvBean);
            }
        }
    }

    /**
     * Set by saveBitmapToFile. requestUploadImage posts it, and saveModify sets it as the new
     * bean's avatar when it is not empty.
     */
    private String photoPath;
    /**
     * Saving runs off the UI thread. The upload is then started from the UI thread through
     * uploadImage.
     */
    @Background
    void saveBitmapToFile(Bitmap bitmap){
        // PersonalUtil turns the bitmap into a file path; uploadImage is called only after this
        // returns, so the path is set before the upload reads it.
        photoPath = PersonalUtil.savePhoto(bitmap);
        Log.e("", "photoPath=" + photoPath);
        uploadImage();
    }

    @UiThread
    void uploadImage(){
        requestUploadImage();
    }

    /**
     * Posts photoPath as "avatar" to user/upload_avatar with this activity as the tag. A loading
     * indicator shows from onStart until onFinished, whatever the outcome.
     */
    private void requestUploadImage() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("user/upload_avatar").setMethod(HttpMethod.POST).setTag(this);
        httpRequest.addParams("avatar", photoPath);
        httpRequest.execute(new EntityCallback<Response<String>, String>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<String> res) {
                // Updates the stored user info: the response data becomes the avatar. Nothing is
                // saved when no user info is stored, and it is saved unchanged when it holds no
                // data bean.
                MeResponse userInfo = UserUtil.getUserInfo();
                if (userInfo != null) {
                    UserInfoBean userInfoBean = userInfo.getData();
                    if (userInfoBean != null) {
                        userInfoBean.setAvatar(res.getData());
                    }
                    UserUtil.save(userInfo);
                }
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void requestLogout() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("user/logout").setMethod(HttpMethod.POST).setTag(this);
        httpRequest.execute(new EntityCallback<Response<Object>, Object>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                // Clears the local login, shows the server's message as a toast and closes the
                // screen.
                UserUtil.logout();
                ToastMaster.show(PersonalActivity.this, res.getMessage());
                PersonalActivity.this.finish();
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    /**
     * A null bean leaves the views as laid out. The avatar loads only when its URL is not empty.
     * Each tag is the first lookup entry whose value equals the shown text; for example, a city
     * "Shanghai" listed in working_city tags tvCity with that entry. If nothing matches or
     * mAllBean is null, no tag is set.
     */
    private void showPersonal(UserInfoBean userInfoBean) {
        mUserInfoBean = userInfoBean;
        if (userInfoBean != null) {
            if (!TextUtils.isEmpty(userInfoBean.getAvatar())) {
                ImageLoader.loadImage(this, userInfoBean.getAvatar(), imgHead);
            }
            tvName.setText(userInfoBean.getReal_name());
            tvNickName.setText(userInfoBean.getNick_name());
            tvQQ.setText(userInfoBean.getQq());
            tvCity.setText(userInfoBean.getCity());
            tvBusiness.setText(userInfoBean.getDomain());
            tvMotto.setText(userInfoBean.getMotto());
            if (mAllBean != null) {
                List<KVBean> working_city = mAllBean.getWorking_city();
                if (working_city != null) {
                    for (KVBean kvBean : working_city) {
                        if (TextUtils.equals(kvBean.getValue(), userInfoBean.getCity())) {
                            tvCity.setTag(kvBean);
                            break;
                        }
                    }
                }
                List<KVBean> domain_list = mAllBean.getDomain_list();
                if (domain_list != null) {
                    for (KVBean kvBean : domain_list) {
                        if (TextUtils.equals(kvBean.getValue(), userInfoBean.getDomain())) {
                            tvBusiness.setTag(kvBean);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * True when there is no earlier bean or any of the seven fields differs. TextUtils.equals
     * counts two nulls as equal, so a field unset on both sides is not a change. The earlier bean
     * holds city and domain as shown text, so the shown text is compared; an avatar counts only
     * when a new one is sent.
     */
    private boolean infoChanged(UserInfoBean userInfoBean) {
        return mUserInfoBean == null || !TextUtils.equals(mUserInfoBean.getNick_name(), userInfoBean.getNick_name())
                || !TextUtils.equals(mUserInfoBean.getReal_name(), userInfoBean.getReal_name())
                || !TextUtils.equals(mUserInfoBean.getQq(), userInfoBean.getQq())
                || !TextUtils.equals(mUserInfoBean.getCity(), tvCity.getText().toString().trim())
                || !TextUtils.equals(mUserInfoBean.getDomain(), tvBusiness.getText().toString().trim())
                || !TextUtils.equals(mUserInfoBean.getMotto(), userInfoBean.getMotto())
                || userInfoBean.getAvatar() != null && !TextUtils.equals(mUserInfoBean.getAvatar(), userInfoBean.getAvatar());
    }

    /**
     * Runs the same checks in the same order as saveModify, but only logs the first empty field.
     * It returns true only when nickname, real name, QQ, city and domain are all filled; motto is
     * optional.
     */
    private boolean checkCompleted() {
        boolean completed = false;
        String userName = tvNickName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Log.e("", "--------nickName");
        } else {
            String realName = tvName.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                Log.e("", "--------realName");
            } else {
                String qq = tvQQ.getText().toString().trim();
                if (TextUtils.isEmpty(qq)) {
                    Log.e("", "--------qq");
                } else {
                    String cityName = tvCity.getText().toString().trim();
                    if (TextUtils.isEmpty(cityName)) {
                        Log.e("", "--------city");
                    } else {
                        String domain = tvBusiness.getText().toString().trim();
                        if (TextUtils.isEmpty(domain)) {
                            Log.e("", "--------domain");
                        } else {
                            completed = true;
                        }
                    }
                }
            }
        }
        return completed;
    }

    /**
     * Checks nickname, real name, QQ, city and domain in that order. The first empty one shows a
     * toast and stops; motto may be empty.
     */
    private void saveModify() {
        String userName = tvNickName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastMaster.show(this, "请填昵称");
        } else {
            String realName = tvName.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                ToastMaster.show(this, "请填真实姓名");
            } else {
                String qq = tvQQ.getText().toString().trim();
                if (TextUtils.isEmpty(qq)) {
                    ToastMaster.show(this, "请填写QQ");
                } else {
                    String cityName = tvCity.getText().toString().trim();
                    if (TextUtils.isEmpty(cityName)) {
                        ToastMaster.show(this, "请选择城市");
                    } else {
                        // The tag is null when the shown city matched no lookup entry or was never
                        // picked. The new bean's city then stays unset.
                        KVBean cityBean = (KVBean) tvCity.getTag();
                        String domain = tvBusiness.getText().toString().trim();
                        if (TextUtils.isEmpty(domain)) {
                            ToastMaster.show(this, "请填写行业领域");
                        } else {
                            KVBean domainBean = (KVBean) tvBusiness.getTag();
                            String newMotto = tvMotto.getText().toString().trim();
                            UserInfoBean userInfoBean = new UserInfoBean();
                            userInfoBean.setNick_name(userName);
                            userInfoBean.setReal_name(realName);
                            userInfoBean.setQq(qq);
                            if (cityBean != null)
                                userInfoBean.setCity(cityBean.getKey());
                            if (domainBean != null)
                                userInfoBean.setDomain(domainBean.getKey());
                            if (!TextUtils.isEmpty(photoPath))
                                userInfoBean.setAvatar(photoPath);
                            userInfoBean.setMotto(newMotto);
                            // A changed bean is stored through PersonalUtil and then submitted
                            // with this activity; an unchanged one only shows a "no changes"
                            // toast.
                            if (infoChanged(userInfoBean)) {
                                PersonalUtil.savePersonal(userInfoBean);
                                PersonalUtil.saveOrModifyPersonal(this);
                            } else {
                                ToastMaster.show(this, "您没有做任何修改");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the class generated by AndroidAnnotations. A null bean adds no extra, so afterViews
     * hides back and shows logout.
     */
    public static void launch(Context context, UserInfoBean userInfoBean) {
        Intent intent = new Intent(context, PersonalActivity_.class);
        if (userInfoBean != null)
            intent.putExtra("userInfoBean", userInfoBean);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session tracking, ended in onPause.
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
