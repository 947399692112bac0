/*
 * Lists only RongIM group conversations in a ListView built in code, and keeps it current by
 * re-querying the client on resume, on each conversation-change callback and after a pin change.
 * Every refresh fires two independent asynchronous queries: one rebuilds the conversations list
 * behind the adapter, and the other posts the unread state only when the total changes. The static
 * uiconversationForSetChat links the last tapped row to a later SetChatTopEvent. Listeners live
 * from onCreate to onDestroy, longer than the view does.
 */
package cn.lornevan.geek.util.rongc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lornevan.geek.event.SetChatTopEvent;
import cn.lornevan.geek.event.SetHasUnReadEvent;
import cn.lornevan.geek.util.ViewUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: the RongIM conversations, pinned ones first, each row showing the title, the latest
 * message and the unread count. A tap remembers the row in uiconversationForSetChat (read by
 * SetChatActivity) and opens the chat through its rong:// uri. SetChatTopEvent pins or unpins that
 * conversation. A change of the total unread count is posted as SetHasUnReadEvent.
 */
public class ConversationListFragment extends Fragment implements RongIMClient.OnConversationChangedListener {

    /**
     * Static, so it outlives this fragment and is shared by every instance; it stays null until a
     * row is tapped and is never cleared here.
     */
    public static UIConversation uiconversationForSetChat;

    /**
     * Backs the adapter; only the list callback in refresh changes it, clearing before refilling
     * so repeated refreshes never duplicate rows.
     */
    private final List<UIConversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;
    private ListView listView;
    /** The last total unread count posted; -1 before the first. */
    private int lastUnreadCount = -1;

    public ConversationListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than the view's, so events still arrive
        // while the view is gone; refresh guards on listView instead.
        EventBus.getDefault().register(this);
        RongIMClient.getInstance().addOnConversationChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals mirror onCreate; without them the bus and the client would keep calling
        // into this destroyed fragment.
        EventBus.getDefault().unregister(this);
        RongIMClient.getInstance().removeOnConversationChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openConversation(conversations.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up messages read or received while another screen, such
        // as the opened chat, was in front.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a list callback arriving after the view is gone returns early instead of
        // touching a detached list.
        listView = null;
    }

    @Override
    public void onConversationChanged() {
        refresh();
    }

    /**
     * Pins or unpins the conversation whose settings were opened.
     */
    public void onEventMainThread(SetChatTopEvent event) {
        // Copied into a final local so the callback acts on the conversation that was current when
        // the event arrived, even if another row is tapped before the answer comes.
        final UIConversation target = uiconversationForSetChat;
        if (target == null)
            return;
        final boolean isTop = event.isToTop();
        RongIMClient.getInstance().setConversationToTop(target.getConversationType(), target.getConversationTargetId(), isTop,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean done) {
                        // target.setTop keeps the static uiconversationForSetChat in step; the
                        // list itself is rebuilt from fresh objects by refresh.
                        if (done)
                            target.setTop(isTop);
                        refresh();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void openConversation(UIConversation conversation) {
        // Set before startActivity so the value is already in place when the chat screen or its
        // settings look it up.
        uiconversationForSetChat = conversation;
        Context context = getActivity();
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversation.getConversationType().getName().toLowerCase())
                .appendQueryParameter("targetId", conversation.getConversationTargetId())
                .appendQueryParameter("title", conversation.getUIConversationTitle()).build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        client.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                // The callback can arrive after onDestroyView; a null listView marks that case,
                // and the result is dropped.
                if (listView == null)
                    return;
                // The list comes pinned first, each part most recent first. Only the bookings' group
                // chats are listed: the tab has its own entry for customer service.
                conversations.clear();
                // Each kept Conversation is wrapped in a new UIConversation, so per-row state such
                // as isTop always reflects what the client now reports.
                for (Conversation conversation : list)
                    if (conversation.getConversationType() == Conversation.ConversationType.GROUP)
                        conversations.add(UIConversation.obtain(conversation));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        client.getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // Starting from -1 guarantees that the first answer, even 0, is posted. For
                // example, answers 0, 0, 3, 5, 0 post false, nothing, true, true, false.
                if (count != lastUnreadCount) {
                    lastUnreadCount = count;
                    EventBus.getDefault().post(new SetHasUnReadEvent(count > 0));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView unread;
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = newRow(parent.getContext());
            }
            // newRow stored the ViewHolder as the row's tag, so recycled rows skip both rebuilding
            // and view lookups.
            holder = (ViewHolder) convertView.getTag();
            UIConversation conversation = conversations.get(position);
            // Every field is set on each call, badge visibility and background included, because a
            // recycled row keeps whatever its previous conversation left.
            holder.title.setText(conversation.getUIConversationTitle());
            holder.content.setText(conversation.getConversationContent());
            int unread = conversation.getUnReadMessageCount();
            // Counts above 99 show as "99+", so 150 gives "99+"; a count of 0 hides the badge.
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // 置顶的会话用浅灰底色
            convertView.setBackgroundColor(conversation.isTop() ? 0xFFF2F2F2 : Color.TRANSPARENT);
            return convertView;
        }

        private View newRow(Context context) {
            int pad = ViewUtil.dip2px(context, 12);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            ViewHolder holder = new ViewHolder();
            holder.title = new TextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.title.setTextColor(Color.BLACK);
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.content = new TextView(context);
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.content.setTextColor(Color.GRAY);
            holder.content.setSingleLine(true);
            holder.content.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(holder.title);
            texts.addView(holder.content);
            // Width 0 with weight 1 gives the text column all the space the badge leaves, so the
            // badge stays at the right end and long text is cut with an ellipsis.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            holder.unread = new TextView(context);
            holder.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.unread.setTextColor(Color.WHITE);
            holder.unread.setBackgroundColor(0xFFFF5D61);
            holder.unread.setGravity(Gravity.CENTER);
            holder.unread.setMinWidth(ViewUtil.dip2px(context, 20));
            holder.unread.setPadding(ViewUtil.dip2px(context, 4), 0, ViewUtil.dip2px(context, 4), 0);
            row.addView(holder.unread);

            row.setTag(holder);
            return row;
        }
    }
}
