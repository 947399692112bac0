/*
 * Shows the details of one booking the geek has received and lets the geek act on it. afterViews
 * reads bespeak_id from the intent and POSTs bespeak/receive_info. handlerGeekReceiveInfo then
 * fills the profile, demand, tag and price views, and orderState picks which action panel to show
 * from the displayed status text. The accept, reject and submit-work buttons each POST with the
 * same bespeakId. On success they toast, post a GeekDecisionEvent carrying the new status text,
 * and reload the details so the panels follow the server state. Every request is tagged with this
 * activity and shows the loading indicator from onStart until onFinished.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.CircleImageView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.BespeakGeekInfoBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.GeekDecisionEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.StatusStrUtil;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 接单详情
 */
@EActivity(R.layout.dementdetail_activity)
public class DemendDetailActivity extends BaseActivity {

    @ViewById
    TopBar topBar;

    @ViewById
    ScrollView layRoot;

    @ViewById
    CircleImageView imgHead;

    @ViewById
    TextView tvName;

    @ViewById
    TextView tvInfo;

    @ViewById
    TextView tvMotto;

    @ViewById
    TextView tvProject;

    @ViewById
    TextView tvDementType;
    @ViewById
    TextView tvDementDesc;

    @ViewById
    TagListView tagDementList;

    @ViewById
    TextView tvOrderBillState;

    @ViewById
    TextView tvDay;

    @ViewById
    TextView tvPrice;

    @ViewById
    TextView tvStateHint;

    @ViewById
    LinearLayout layDementState1;

    @ViewById
    LinearLayout layDementState2;

    @ViewById
    LinearLayout layDementState3;

    @ViewById
    LinearLayout tipsLayout;


    /**
     * Shared by both tag sources in handlerGeekReceiveInfo and cleared on each reload, so a
     * refresh does not repeat old tags.
     */
    private List<Tag> tagList = new ArrayList<>();

    /**
     * Starts as "" and is replaced in afterViews. The intent value may be null if launch was not
     * used.
     */
    private String bespeakId = "";

    @AfterViews
    void afterViews() {
        topBar.setTitle("需求详情");
        // The whole content stays invisible until a response with data arrives, and all three
        // action panels start hidden. This means neither an empty form nor a wrong action is shown
        // before the status is known.
        layRoot.setVisibility(View.INVISIBLE);
        layDementState1.setVisibility(View.GONE);
        layDementState2.setVisibility(View.GONE);
        layDementState3.setVisibility(View.GONE);
        bespeakId = getIntent().getStringExtra("bespeak_id");
        requestGeekReceiveInfo(bespeakId);
    }

    @Click
    void btnMyRefused() {
        requestReject(bespeakId);
    }

    @Click
    void btnMyAgree() {
        requestAccept(bespeakId);
    }

    @Click
    void btnCheckBill1() {
        MyBillActivity.launch(this);
    }

    @Click
    void btnCheckBill2() {
        MyBillActivity.launch(this);
    }

    @Click
    void btnSubmitWork() {
        requestConfirmWork(bespeakId);
    }

    public static void launch(Context context, String bespeak_id) {
        Intent intent = new Intent(context, DemendDetailActivity_.class);
        intent.putExtra("bespeak_id", bespeak_id);
        context.startActivity(intent);
    }

    /**
     * Loads or reloads the booking. The accept, reject and confirm callbacks also call it after
     * success to refresh status and panels.
     */
    private void requestGeekReceiveInfo(String bespeak_id) {
        HttpRequest request = new HttpRequest();
        request.setUrl("bespeak/receive_info").setMethod(HttpMethod.POST).setTag(this);
        request.addParams("bespeak_id", bespeak_id);
        request.execute(new EntityCallback<Response<BespeakGeekInfoBean>, BespeakGeekInfoBean>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<BespeakGeekInfoBean> res) {
                handlerGeekReceiveInfo(res);
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void requestAccept(String bespeak_id) {
        HttpRequest request = new HttpRequest();
        request.setUrl("bespeak/accept").setMethod(HttpMethod.POST).setTag(this);
        request.addParams("bespeak_id", bespeak_id);
        request.execute(new EntityCallback<Response<Object>, Object>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                ToastMaster.show(DemendDetailActivity.this, "我已接受");
                // The event carries the status label the booking is expected to move to, so other
                // screens can update without refetching.
                EventBus.getDefault().post(new GeekDecisionEvent("等待对方支付"));
                requestGeekReceiveInfo(bespeakId);
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void requestReject(String bespeak_id) {
        HttpRequest request = new HttpRequest();
        request.setUrl("bespeak/reject").setMethod(HttpMethod.POST).setTag(this);
        request.addParams("bespeak_id", bespeak_id);
        request.execute(new EntityCallback<Response<Object>, Object>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                ToastMaster.show(DemendDetailActivity.this, "我已拒绝");
                EventBus.getDefault().post(new GeekDecisionEvent("已拒绝"));
                requestGeekReceiveInfo(bespeakId);
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void requestConfirmWork(String bespeak_id) {
        HttpRequest request = new HttpRequest();
        request.setUrl("order/confirm_geek").setMethod(HttpMethod.POST).setTag(this);
        request.addParams("bespeak_id", bespeak_id);
        request.execute(new EntityCallback<Response<Object>, Object>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                // Unlike accept and reject, the toast text here is the server's message. The
                // reload is started before the event is posted.
                ToastMaster.show(DemendDetailActivity.this, res.getMessage());
                requestGeekReceiveInfo(bespeakId);
                EventBus.getDefault().post(new GeekDecisionEvent("等待对方确认"));
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void handlerGeekReceiveInfo(Response<BespeakGeekInfoBean> res) {
        BespeakGeekInfoBean resultBean = res.getData();
        // A response with null data changes nothing. On first load the content then stays
        // invisible.
        if (resultBean != null) {
            layRoot.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, resultBean.getAvatar(), imgHead, R.drawable.img_default_user_small);
            tvName.setText(resultBean.getNick_name());
            // City and domain are joined with a spaced bar, e.g. "Beijing  |  Android".
            tvInfo.setText(resultBean.getCity() + "  |  " + resultBean.getDomain());
            tvMotto.setText(resultBean.getMotto());
            tvProject.setText(resultBean.getTitle());
            tvDementType.setText(resultBean.getDomain());
            tvDementDesc.setText(resultBean.getDemand_desc());

            tagList.clear();
            // Both comma lists go into the same tagList. For example, focus_on "A,B" and
            // technical_language "C" give tags A, B, C. setTags is called again after the second
            // list so the view gets the combined set. The tags are display-only, with clicks and
            // the view disabled.
            if (!TextUtils.isEmpty(resultBean.getFocus_on())) {
                String[] focus_ons = resultBean.getFocus_on().split(",");
                for (String focus_on : focus_ons) {
                    Tag tag = new Tag();
                    tag.setTitle(focus_on);
                    tag.setChecked(false);
                    tagList.add(tag);
                }
                tagDementList.setTags(tagList);
                tagDementList.setEnableClick(false);
                tagDementList.setEnabled(false);
            }

            if (!TextUtils.isEmpty(resultBean.getTechnical_language())) {
                String[] technical_languages = resultBean.getTechnical_language().split(",");
                if (technical_languages != null) {
                    for (String technical_language : technical_languages) {
                        Tag tag = new Tag();
                        tag.setTitle(technical_language);
                        tag.setChecked(false);
                        tagList.add(tag);
                    }
                    tagDementList.setTags(tagList);
                    tagDementList.setEnableClick(false);
                    tagDementList.setEnabled(false);
                }
            }
            // The status code is turned into a label by StatusStrUtil.geek. The text in this view
            // is what orderState compares against, so the labels checked there must match that
            // mapping exactly.
            tvOrderBillState.setText(StatusStrUtil.geek(resultBean.getStatus()));
            // Shows days and daily pay joined by "x", e.g. 5 and 300 become "5x300". The total
            // amount is shown separately.
            tvDay.setText(resultBean.getDays() + "x" + resultBean.getDaily_pay());
            tvPrice.setText("总价：￥" + resultBean.getAmount());
            orderState(tvOrderBillState.getText().toString().trim());
        }
    }

    /**
     * All panels are hidden first, so a reload after a status change never leaves the previous
     * panel showing. For "确认预约" the hint is set and layDementState3 is shown. For "工作已确认" and
     * "工作开始" it is layDementState2, and for "提交工作确认" it is layDementState1. The other listed
     * labels set only the hint text.
     */
    private void orderState(String billState) {
        layDementState1.setVisibility(View.GONE);
        layDementState2.setVisibility(View.GONE);
        layDementState3.setVisibility(View.GONE);
        if (billState.equals("确认预约")) {
            tvStateHint.setText("确认接受后,客户将会看到您的QQ号码,我们会严格的保护您的隐私!");
            layDementState3.setVisibility(View.VISIBLE);
        } else if (billState.equals("等待对方支付")) {
            tvStateHint.setText("确认接受后,客户将会看到您的QQ号码,我们会严格的保护您的隐私!");
        } else if (billState.equals("已过期")) {
            tvStateHint.setText("您的工作已过期");
        } else if (billState.equals("工作已取消")) {
            tvStateHint.setText("您的工作已取消");
        } else if (billState.equals("工作已确认")) {
            tvStateHint.setText("您的工作已确认");
            layDementState2.setVisibility(View.VISIBLE);
        } else if (billState.equals("工作开始")) {
            tvStateHint.setText("对方已支付,您可以开始工作了,工作正在进行。\n请留意工作确认信息");
            layDementState2.setVisibility(View.VISIBLE);
        } else if (billState.equals("工作开始")) {
            tvStateHint.setText("对方已支付,您可以开始工作了,工作正在进行。\n请留意工作确认信息");
            layDementState2.setVisibility(View.VISIBLE);
        } else if (billState.equals("等待对方确认")) {
            tvStateHint.setText("您已经提交了工作确认,请耐心等待对方确认付款。如有疑问请联系客服 400-000-0000");
        } else if (billState.equals("提交工作确认")) {
            tvStateHint.setText("确认接受后,客户将会看到您的QQ号码,我们会严格的保护您的隐私!");
            layDementState1.setVisibility(View.VISIBLE);
        } else {
            // Any label not listed hides the hint and the tips area.
            tvStateHint.setVisibility(View.INVISIBLE);
            tipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are started here and ended in onPause under the same TAG, keeping start
        // and end calls paired.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
