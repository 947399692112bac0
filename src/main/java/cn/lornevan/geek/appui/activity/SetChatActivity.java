/*
 * Shows chat settings for the conversation held in
 * ConversationListFragment.uiconversationForSetChat, which must be set before launch because
 * launch passes no extras. afterViews sets the pin toggle from that conversation's isTop. It also
 * asks RongIM for the group conversation's notification status and sets the mute toggle when the
 * answer arrives. Pinning is not done here: the toggle posts a SetChatTopEvent on the default
 * EventBus, and whichever subscriber handles it does the pinning. Muting calls RongIM directly and
 * puts the toggle back if the call fails.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.ToggleButton;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.event.SetChatTopEvent;
import cn.lornevan.geek.util.rongc.ConversationListFragment;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.set_chat_activity)
public class SetChatActivity extends BaseActivity {

    @ViewById
    TopBar topBar;
    @ViewById
    ToggleButton btnChatTop;
    @ViewById
    ToggleButton btnShieldMsg;

    @AfterViews
    void afterViews() {

        topBar.setTitle( "聊天设置" );

        // The query is asynchronous, so the mute toggle shows its stored state only after
        // onSuccess. Until then, and after an error, it keeps the layout's default.
        getConversationNotificationStatus();

        // The pin state is read from the shared conversation at once, with no server call.
        if (ConversationListFragment.uiconversationForSetChat.isTop()) {
            btnChatTop.setToggleOn();
        } else {
            btnChatTop.setToggleOff();
        }

        //聊天置顶
        btnChatTop.setOnToggleChanged( new ToggleButton.OnToggleChanged() {
            // The flag is the new state: true asks for pinning, false for unpinning.
            @Override
            public void onToggle(boolean flag) {

                //聊天置顶和取消置顶
                EventBus.getDefault().post( new SetChatTopEvent( flag ) );
            }
        } );

        //屏蔽聊天消息
        btnShieldMsg.setOnToggleChanged( new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean flag) {
                // Sends the new mute state at once; the reply decides whether the toggle stays.
                setConversationNotificationStatus( flag );

            }
        } );
    }

    /**
     * 查询群组会话的消息提醒状态。
     */
    public void getConversationNotificationStatus() {

        // The conversation type is fixed to GROUP and the target id comes from the shared
        // conversation.
        RongIM.getInstance().getRongIMClient().getConversationNotificationStatus( Conversation.ConversationType.GROUP, ConversationListFragment.uiconversationForSetChat.getConversationTargetId(), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

            /**
             * 查询群组会话消息提醒状态成功。
             * @param conversationNotificationStatus DO_NOT_DISTURB，会话免打扰;NOTIFY，会话提醒。
             */
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {

                // Compares the numeric values. Only DO_NOT_DISTURB turns the mute toggle on; any
                // other status, such as NOTIFY, turns it off.
                if (conversationNotificationStatus.getValue() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.getValue()) {
                    Log.e( "getConversationNotificationStatus", "status: " + conversationNotificationStatus.getValue() );
                    btnShieldMsg.setToggleOn();

                } else {
                    btnShieldMsg.setToggleOff();
                }

            }


            /**
             * 查询群组会话消息提醒状态失败。
             * @param errorCode 业务错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        } );
    }

    /**
     * 设置群组会话消息提醒状态
     */
    public void setConversationNotificationStatus(boolean flag) {

        Log.e( "setConversationNotificationStatus", "TargetId:    " + ConversationListFragment.uiconversationForSetChat.getConversationTargetId() );
        // A toggle that is on maps to DO_NOT_DISTURB, off maps to NOTIFY. The result is only
        // logged, and on error the toggle goes back to its former state.
        RongIM.getInstance().getRongIMClient().setConversationNotificationStatus( Conversation.ConversationType.GROUP, ConversationListFragment.uiconversationForSetChat.getConversationTargetId(), flag ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            /**
             * 设置群组会话消息提醒状态成功。
             * @param conversationNotificationStatus DO_NOT_DISTURB，会话免打扰;NOTIFY，会话提醒。
             */
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {

                // The success result is only logged; the toggle already shows the requested state.
                Log.e( "setConversationNotificationStatus", "status1: " + conversationNotificationStatus.getValue() );
                if (conversationNotificationStatus.getValue() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.getValue()) {
                    Log.e( "setConversationNotificationStatus", "status2: " + conversationNotificationStatus.getValue() );
                }
            }

            /**
             * 设置群组会话消息提醒状态失败。
             * @param errorCode 业务错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The flag holds the state the user asked for, so on failure the toggle is set to
                // the opposite to show the setting that stayed. The parameter can be used inside
                // this callback because it is effectively final.
                if (flag) {
                    btnShieldMsg.setToggleOff();
                } else {
                    btnShieldMsg.setToggleOn();
                }
            }
        } );
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳转
     */
    public static void launch(Context context) {
        // No extras are passed: the screen reads the conversation from the static field in
        // ConversationListFragment.
        Intent intent = new Intent( context, SetChatActivity_.class );
        context.startActivity( intent );
    }

    /**
     * Page analytics keyed by TAG, paired with the calls in onPause.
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
