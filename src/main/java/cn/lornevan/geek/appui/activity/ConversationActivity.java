/*
 * Hosts a RongIM chat for the conversation named in the launching Intent's data Uri, with a status
 * strip above it that decides whether the chat can be used. afterViews hides every status view and
 * covers the chat with layRongContentDimss. getIntentData then either shows a plain header for one
 * fixed target id or posts message/top_base, and in both cases adds a ConversationFragment.
 * HandlerTopBaseView fills the strip and stores type and bespeak_id, which the detail, accept and
 * reject clicks send later. Accept and reject results return as GeekDecisionEvent posts on
 * EventBus, which this activity receives while registered between afterViews and onDestroy.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.TopBaseBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.BossDecisionEvent;
import cn.lornevan.geek.event.GeekDecisionEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.StatusStrUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @Description : 会话页面
 */
@EActivity(R.layout.conversation)
public class ConversationActivity extends BaseActivity implements RongIM.ConversationBehaviorListener {

    @ViewById LinearLayout layRoot;
    @ViewById TopBar topBar;
    @ViewById LinearLayout layTopBase;
    /**
     * Shown together with a status text in tvStatusVal, and hidden whenever layStatusDecision is
     * shown instead.
     */
    @ViewById  RelativeLayout layStatusWait;//等待支付
    @ViewById  TextView tvDementHint;
    @ViewById TextView tvDementDesc;  // 需求描述
    @ViewById TextView tvFocusAndDomain;  //tv_needs，技术栈或科技领域
    @ViewById TextView tvPrice; //amount

    @ViewById  LinearLayout layStatusDecision;//等待处理
    @ViewById TextView tvStatusVal; // 状态内容
    /**
     * Overlay on top of the chat: while it is visible the chat is blocked. isShowRongContent sets
     * it to the opposite of its argument.
     */
    @ViewById View layRongContentDimss;  // imkit 覆盖的view
    @ViewById FrameLayout layRongContent;// imki 聊天内容布局

    private String mTargetId; //会话id
    /**
     * type and bespeak_id start as "" so the equals checks in layDementDesc and the request params
     * have a value before top_base answers; with type "" the detail click does nothing.
     */
    private String type = "", mTargetIds,bespeak_id = "";
    private ConversationType mConversationType;
    @AfterViews void afterViews(){
        topBar.showIconBtn(true);
        topBar.setIconBtnIcon(R.drawable.nav_control);
        topBar.setOnClickTopBtnListener(new TopBar.OnClickTopBtnListener() {
            @Override
            public void onClickIconBtn(View v) {
                SetChatActivity.launch(ConversationActivity.this);
            }
        });
        // Everything starts hidden so no stale status shows before the header data is known;
        // getIntentData may reveal layRoot again straight away.
        layStatusWait.setVisibility(View.GONE);
        layStatusDecision.setVisibility(View.GONE);
        layRoot.setVisibility(View.GONE);
        // The chat stays covered until a status is known that allows it.
        isShowRongContent(false);

        tvDementHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        Intent intent = getIntent();
        getIntentData(intent);
        //注册 EventBus 事件
        EventBus.getDefault().register(this);
    }

    /**
     * Matches the register call in afterViews. EventBus holds subscribers until they are
     * unregistered, and RongIM holds the behaviour listener set in enterFragment until it is reset.
     */
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RongIM.setConversationBehaviorListener(null);
    }

    // 绑定事件 更新界面显示
    public void onEventMainThread(GeekDecisionEvent event) {
        if (event != null){
            if (event.getGeekDecision().equals("已拒绝")) {
                layStatusDecision.setVisibility(View.GONE);
                layStatusWait.setVisibility(View.VISIBLE);
                tvStatusVal.setText(event.getGeekDecision());
                isShowRongContent(false);
            }else{
                layStatusDecision.setVisibility(View.GONE);
                tvStatusVal.setText(event.getGeekDecision());
                layStatusWait.setVisibility(View.VISIBLE);
                isShowRongContent(true);
            }
        }
    }
    // 绑定事件 更新界面显示
    public void onEventMainThread(BossDecisionEvent event) {
        if (event != null){
            layStatusDecision.setVisibility(View.GONE);
            layStatusWait.setVisibility(View.VISIBLE);
            tvStatusVal.setText(event.getBossDecision());
        }
    }
    /**
     * 屏蔽掉的view 的可见开关
     * @param isShow
     */
    private void isShowRongContent(boolean isShow){
        if (isShow){
            layRongContentDimss.setVisibility(View.GONE);
        }else {
            layRongContentDimss.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 处理intent参数
     * @param intent
     */
    private void getIntentData(Intent intent) {
        // All values come from the data Uri, so an Intent without data cannot reach the calls
        // below.
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTargetIds = intent.getData().getQueryParameter("targetIds");
        String title = intent.getData().getQueryParameter("title");
        Log.e("mTargetId", "会话页面  mTargetId:"+mTargetId);
        // The last path segment picks the enum constant. For example, ".../conversation/group" is
        // uppercased to "GROUP", giving ConversationType.GROUP. valueOf throws
        // IllegalArgumentException for a segment with no matching constant.
        mConversationType = ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        // For this single fixed target id no header request is made: the settings icon and header
        // block are hidden, the title comes from the Uri, and the chat is uncovered at once.
        if (mTargetId.equals("KEFU145457200228609")){
            topBar.showIconBtn(false);
            layRoot.setVisibility(View.VISIBLE);
            layTopBase.setVisibility(View.GONE);
            topBar.setTitle(""+title);
            isShowRongContent(true);
        }else {
            // For any other target, layRoot stays hidden and the chat stays covered until
            // HandlerTopBaseView receives a non-null bean.
            requestTopBase(mTargetId);
        }
        // The fragment is added in both branches regardless of the header result; the overlay, not
        // the fragment, controls access to the chat.
        enterFragment(mConversationType, mTargetId);
    }
    /**
     * 加载会话页面 ConversationFragment
     */
    private void enterFragment(ConversationType mConversationType, String mTargetId) {

        ConversationFragment fragment = new ConversationFragment();
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
        };
        // The image and camera input extensions are installed for GROUP conversations only,
        // whatever mConversationType is.
        RongIM.resetInputExtensionProvider(ConversationType.GROUP, provider);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layRongContent, fragment);
        transaction.commit();
        RongIM.setConversationBehaviorListener(this);

    }
    /**
     * 详情事件 点击分别 跳转对应页面
     */
    @Click()
     void layDementDesc(){
        // The role stored from top_base picks the detail screen; any value other than "geek" or
        // "boss" does nothing.
        if (type.equals("geek")){
            DemendDetailActivity.launch(ConversationActivity.this,bespeak_id);
        }else if (type.equals("boss")){
            DemendDetailForBossActivity.launch(ConversationActivity.this,bespeak_id);
        }
    }
    /**
     * 拒绝
     */
    @Click()
    void btnRefused(){
        // Sends the bespeak_id from the latest top_base answer, or "" if none has arrived.
        requestReject(bespeak_id);
    }
    /**
     * 同意
     */
    @Click()
    void btnAgree(){
        // Same bespeak_id source as btnRefused; the resulting view change arrives through the
        // GeekDecisionEvent that the request posts.
        requestAccept(bespeak_id);
    }

    /**
     * 获取聊天顶部信息
     * @param targetId
     */
    private void requestTopBase(String targetId) {
        // POSTs the target id to message/top_base, tagged with this activity. The loading
        // indicator spans onStart to onFinished, and only onSuccess changes any views.
        HttpRequest request = new HttpRequest();
        request.setUrl("message/top_base")
                .setMethod(HttpMethod.POST)
                .setTag(ConversationActivity.this);
        request.addParams("targetId", targetId);
        request.execute(new EntityCallback<Response<TopBaseBean>, TopBaseBean>() {
            @Override
            public void onStart(){
                showLoading();
            }
            @Override
            public void onSuccess(Response<TopBaseBean> res) {
                HandlerTopBaseView(res);
            }
            @Override
            public void onFinished() {
                cancelLoading();
            }
        });

    }

    /**
     * On success the view is not updated here; a GeekDecisionEvent("等待对方支付") is posted, and
     * onEventMainThread then swaps the panel for the status text and uncovers the chat.
     */
    private void requestAccept(String bespeak_id) {
        HttpRequest request = new HttpRequest();
        request.setUrl("bespeak/accept")
                .setMethod(HttpMethod.POST)
                .setTag(ConversationActivity.this);
        request.addParams("bespeak_id", bespeak_id);
        request.execute(new EntityCallback<Response<Object>, Object>() {
            @Override
            public void onStart(){
                showLoading();
            }
            @Override
            public void onSuccess(Response<Object> res) {
                EventBus.getDefault().post(new GeekDecisionEvent("等待对方支付"));
            }
            @Override
            public void onFinished() {
                cancelLoading();
            }
        });

    }

    /**
     * Like requestAccept, but it posts "已拒绝", which keeps the chat covered in onEventMainThread.
     */
    private void requestReject(String bespeak_id) {
        HttpRequest request = new HttpRequest();
        request.setUrl("bespeak/reject")
                .setMethod(HttpMethod.POST)
                .setTag(ConversationActivity.this);
        request.addParams("bespeak_id", bespeak_id);
        request.execute(new EntityCallback<Response<Object>, Object>() {
            @Override
            public void onStart(){
                showLoading();
            }
            @Override
            public void onSuccess(Response<Object> res) {
                EventBus.getDefault().post(new GeekDecisionEvent("已拒绝"));
            }
            @Override
            public void onFinished() {
                cancelLoading();
            }
        });

    }
    /**
     * 顶部状态转换
     */
    private void HandlerTopBaseView(Response<TopBaseBean> res) {
        // A null bean leaves the layout as afterViews set it, so the header stays hidden and the
        // chat stays covered.
        TopBaseBean bean = res.getData();
        if (bean != null) {
            layRoot.setVisibility(View.VISIBLE);

            topBar.setTitle("" + bean.getNick_name()); //appBar title
            type = bean.getType();
            // Stored for the later detail, accept and reject clicks.
            bespeak_id = bean.getBespeak_id();

            tvDementDesc.setText(bean.getTitle());// 需求描述
            tvFocusAndDomain.setText(bean.getFocus_on_domain_or_msg());  //tv_needs，技术栈或科技领域
            tvPrice.setText(bean.getAmount());
            // For "geek", a "send" status shows the accept/reject panel. Any other status shows
            // its StatusStrUtil.geek text and uncovers the chat, except "reject", which keeps it
            // covered.
            if (type.equals("geek")) {
                tvFocusAndDomain.setTextColor(getResources().getColor(R.color.app_bule_33C6D6));
                tvPrice.setTextColor(getResources().getColor(R.color.app_red_FF5D61));

                //geek
                if ("send".equals(bean.getStatus())) {
                    //显示可操作的View
                    layStatusDecision.setVisibility(View.VISIBLE);
                } else {
                    tvStatusVal.setText(StatusStrUtil.geek(bean.getStatus())); // 状态内容
                    layStatusWait.setVisibility(View.VISIBLE);
                    if ("reject".equals(bean.getStatus())){
                        isShowRongContent(false);
                    }else {
                        isShowRongContent(true);
                    }
                }
            } else {
                tvFocusAndDomain.setTextColor(getResources().getColor(R.color.app_gray_797979));
                tvPrice.setTextColor(getResources().getColor(R.color.app_black_222222));

                layStatusWait.setVisibility(View.VISIBLE);
                tvStatusVal.setText(StatusStrUtil.boss(bean.getStatus()));// 状态内容
                isShowRongContent(true);
            }
        }
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {

        // Image messages open PhotoActivity_, preferring the local Uri over the remote one and
        // adding the thumbnail only when there is one. Returning true tells RongIM the click is
        // handled; false leaves other messages to its default handling.
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(ConversationActivity.this, PhotoActivity_.class);

            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());

            if (imageMessage.getThumUri() != null)
                intent.putExtra("thumbnail", imageMessage.getThumUri());

            startActivity(intent);
            return true;
        }

        return false;

    }

    /**
     * The remaining callbacks return false, so RongIM keeps its own handling for them.
     */
    @Override
    public boolean onUserPortraitClick(Context context, ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is keyed by TAG and paired with onPageEnd in onPause.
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
