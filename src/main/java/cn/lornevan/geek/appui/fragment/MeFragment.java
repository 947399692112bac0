/*
 * Shows the user's profile, as held by UserUtil, and turns taps on its rows into launches of other
 * activities. afterViews registers with EventBus, sets a pull listener that enlarges the header
 * and avatar, and draws any cached MeResponse through showPersonal. onResume asks PersonalUtil for
 * fresh user info, and onEventMainThread redraws from UserUtil when a UserInfoUpdateSuccessEvent
 * arrives. showPersonal stores the response in mMeResponse, which the edit and settings taps need,
 * while the publish and geek taps read UserUtil directly. The EventBus registration made in
 * afterViews is undone in onDestroyView, so each created view registers once.
 */
package cn.lornevan.geek.appui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.EditGeekInfoActivity;
import cn.lornevan.geek.appui.activity.GeekInfoActivity;
import cn.lornevan.geek.appui.activity.HelpActivity;
import cn.lornevan.geek.appui.activity.MyBillActivity;
import cn.lornevan.geek.appui.activity.MyDemandActivity;
import cn.lornevan.geek.appui.activity.MyOrderFromActivity;
import cn.lornevan.geek.appui.activity.MyOrderToActivity;
import cn.lornevan.geek.appui.activity.PersonalActivity;
import cn.lornevan.geek.appui.activity.PublishDemandActivity;
import cn.lornevan.geek.appui.activity.SetActivity;
import cn.lornevan.geek.appui.base.BaseFragment;
import cn.lornevan.geek.appui.view.CircleImageView;
import cn.lornevan.geek.bean.UserInfoBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.event.UserInfoUpdateSuccessEvent;
import cn.lornevan.geek.lib.view.observablescrollview.ObservableScrollViewCallbacks;
import cn.lornevan.geek.lib.view.observablescrollview.PullRefreshObservableScrollView;
import cn.lornevan.geek.lib.view.observablescrollview.ScrollState;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.PersonalUtil;
import cn.lornevan.geek.util.UserUtil;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.me_fragment)
public class MeFragment extends BaseFragment {
    /**
     * Scroll container whose pull-down drives the header zoom set up in afterViews.
     */
    @ViewById
    PullRefreshObservableScrollView scrollView;

    @AfterViews
    void afterViews() {
        // Registers for the UserInfoUpdateSuccessEvent handled by onEventMainThread; unregistered
        // in onDestroyView.
        EventBus.getDefault().register(this);
        // All three scroll callbacks are empty; the zoom effect comes only from the pull listener
        // below.
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        /* 下拉变大 */
        scrollView.setOnPullListener(new PullRefreshObservableScrollView.OnPullListener() {

            @Override
            public void onPullScroll(View view, float scrolly, boolean pullDown, boolean isUP) {
                // The avatar's height is 0 until layout, so it is read on the first pull and then
                // kept.
                if (userImgHeight == 0) {
                    userImgHeight = imgHead.getHeight();
                }
                if (pullDown) {
                    // Scale grows with the pulled distance and is held at 1 or more; a 300 px
                    // header pulled 60 px gives (300 + 60) / 300 = 1.2.
                    float scale = Math.max(1, (view.getHeight() + scrolly) / view.getHeight());
                    ViewHelper.setScaleX(view, scale);
                    ViewHelper.setScaleY(view, scale);
                    // Scaling is about the centre, so half the growth goes above the top; shifting
                    // down by (1.2 - 1) / 2 × 300 = 30 px keeps the header's top edge in place.
                    ViewHelper.setTranslationY(view, (scale - 1) / 2 * view.getHeight());
                    ViewHelper.setScaleX(imgHead, scale);
                    ViewHelper.setScaleY(imgHead, scale);
                    // With a 100 px avatar and a 60 px pull, the shift is 60 - 0.2 × 100 / 2 = 50
                    // px, so the enlarged avatar's bottom edge moves down by the full pulled
                    // distance.
                    ViewHelper.setTranslationY(imgHead, scrolly - (scale - 1) * userImgHeight / 2);
                }
            }
        });
        // Draws the cached profile at once, before the request made in onResume returns.
        MeResponse meResponse = UserUtil.getUserInfo();
        if (meResponse != null) {
            showPersonal(meResponse); //展示个人数据
        }
    }

    @ViewById
    ImageView imgBg;

    @ViewById
    CircleImageView imgHead;
    /**
     * Unscaled avatar height, cached by the pull listener.
     */
    private int userImgHeight;

    @ViewById
    TextView tvNicName;

    @ViewById
    TextView tvInfo;

    @ViewById
    TextView tvDesc;

    @Override
    public void onResume() {
        super.onResume();
        // Asks PersonalUtil for fresh user info each time the fragment resumes.
        PersonalUtil.requestUserInfo(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in afterViews.
        EventBus.getDefault().unregister(this);
    }

    @ViewById
    TextView tvFabu;

    @ViewById
    View veDot;

    @ViewById
    TextView toGeekTv;

    @ViewById
    RelativeLayout layMeToGeek;

    @Override
    public boolean addToBackStack() {
        return false;
    }

    @Click
    void layFabu() {
        MeResponse meResponse = UserUtil.getUserInfo();
        if (meResponse != null) {
            // A has_demand of 0 or less opens the publish screen with no demand; otherwise the
            // user's demands are listed.
            if (meResponse.getHas_demand() <= 0) {
                PublishDemandActivity.launch(getActivity(), null);
            } else {
                MyDemandActivity.launch(getActivity());
            }
        }
    }

    @Click
    void layBianji() {
        // mMeResponse is assigned only in showPersonal and onEventMainThread. Until user info is
        // there, the tap does nothing.
        if (mMeResponse != null) {
            PersonalActivity.launch(getActivity(), mMeResponse.getData());
        }
    }

    @Click
    void layMeBill() {
        MyBillActivity.launch(getActivity());
    }

    @Click
    void layMeOrderTo() {
        MyOrderToActivity.launch(getActivity());
    }

    @Click
    void layMeOrderFrom() {
        MyOrderFromActivity.launch(getActivity());
    }

    @Click
    void layMeSet() {
        if (mMeResponse != null) {
            SetActivity.launch(getActivity(), mMeResponse.getData());
        }
    }

    /**
     * Geeks get their own info page with the cached nickname, which falls back to an empty string
     * when no user data is cached; others get the empty edit form.
     */
    @Click
    void layMeToGeek() {
        if (UserUtil.isGeek()) {
            MeResponse meResponse = UserUtil.getUserInfo();
            String nickName = "";
            if (meResponse != null && meResponse.getData() != null) {
                nickName = meResponse.getData().getNick_name();
            }
            GeekInfoActivity.launch(getActivity(), UserUtil.getUserId(), nickName);
        } else {
            EditGeekInfoActivity.launch(getActivity(), "", null);
        }
    }

    @Click
    void layMeHelp() {
        HelpActivity.launch(getActivity());
    }

    /**
     * Last response drawn by showPersonal; null until user info has been shown.
     */
    private MeResponse mMeResponse;

    /**
     * 展示个人数据
     **/
    private void showPersonal(MeResponse res) {
        mMeResponse = res;
        UserInfoBean uerInfoBean = res.getData();
        if (uerInfoBean != null) {
            // The avatar is left unchanged when no avatar URL is given.
            if (!TextUtils.isEmpty(uerInfoBean.getAvatar())) {
                ImageLoader.loadImage(getActivity(), uerInfoBean.getAvatar(), imgHead);
            }
            // The button reads "publish demand now" while has_demand is 0 or less and "edit
            // demand" otherwise; the dot shows only when it is exactly 0.
            tvFabu.setText(res.getHas_demand() <= 0 ? "马上发布需求" : "修改需求");
            veDot.setVisibility(res.getHas_demand() == 0 ? View.VISIBLE : View.GONE);
            // Reads "become geek" when is_geek is 0 or less and "geek home page" otherwise.
            toGeekTv.setText(res.getIs_geek() <= 0 ? "成为极客" : "极客主页");
            tvNicName.setText(uerInfoBean.getNick_name());
            tvDesc.setText(uerInfoBean.getMotto());
            // Joins city and domain, adding the experience only if present, e.g. "C | D" or "C | D
            // | E".
            String info = uerInfoBean.getCity() + " | " + uerInfoBean.getDomain();
            if (!TextUtils.isEmpty(uerInfoBean.getTechnical_experience())) {
                info += " | " + uerInfoBean.getTechnical_experience();
            }
            tvInfo.setText(info);
        }
    }

    /**
     * EventBus calls this on the main thread, so the view updates run on the UI thread.
     */
    public void onEventMainThread(UserInfoUpdateSuccessEvent event) {
        mMeResponse = UserUtil.getUserInfo();
        if (mMeResponse != null) {
            showPersonal(mMeResponse); //展示个人数据
        }
    }


}
