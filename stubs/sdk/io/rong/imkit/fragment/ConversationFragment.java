// Stand-in for RongCloud IMKit's ConversationFragment: the chat pane of one conversation, named by
// setUri(rong://<pkg>/conversation/<type>?targetId=<id>). Views are built in code: a ListView of the
// conversation's stored messages (each row drawn by the template registered for its content type)
// over an EditText and a "发送" button that sends a TextMessage. A tap on a row goes to the
// registered ConversationBehaviorListener first and, unless it returns true, to the row's template.
// While shown, the conversation is kept read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment implements RongIMClient.OnConversationChangedListener {
    private static final String KEY_URI = "rong_conversation_uri";

    private Uri uri;
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private ListView listView;
    private EditText input;

    public ConversationFragment() {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uri == null && savedInstanceState != null && savedInstanceState.getParcelable(KEY_URI) != null)
            setUri((Uri) savedInstanceState.getParcelable(KEY_URI));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_URI, uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick((Row) view.getTag(), position, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick((Row) view.getTag(), position, true);
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The input bar offers only a text field and a send button, which sends a TextMessage;
        // IMKit's input also offers emoji, voice and the extension panel's plug-ins, none of which
        // exist here.
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setId(android.R.id.edit);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addOnConversationChangedListener(this);
        onConversationChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeOnConversationChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        input = null;
    }

    /** Reloads the messages and marks the conversation read. */
    @Override
    public void onConversationChanged() {
        if (type == null)
            return;
        RongIMClient client = RongIMClient.getInstance();
        client.clearMessagesUnreadStatus(type, targetId, null);
        client.getLatestMessages(type, targetId, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                if (listView == null)
                    return;
                messages.clear();
                messages.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void send() {
        String text = input.getText().toString();
        if (type == null || text.trim().length() == 0)
            return;
        RongIMClient.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), null);
        input.setText("");
    }

    @SuppressWarnings("unchecked")
    private void onRowClick(Row row, int position, boolean longClick) {
        Message message = messages.get(position);
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null && (longClick ? listener.onMessageLongClick(getActivity(), row.content, message)
                : listener.onMessageClick(getActivity(), row.content, message)))
            return;
        if (row.provider == null)
            return;
        if (longClick)
            row.provider.onItemLongClick(row.content, position, message.getContent(), UIMessage.obtain(message));
        else
            row.provider.onItemClick(row.content, position, message.getContent(), UIMessage.obtain(message));
    }

    /** A chat row: the sender's name over the view the template built. */
    private static class Row {
        IContainerItemProvider.MessageProvider provider;
        LinearLayout layout;
        TextView sender;
        View content;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
            Row row = convertView == null ? null : (Row) convertView.getTag();
            if (row == null || row.provider != provider)
                row = newRow(provider, parent);

            ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
            String senderId = message.getSenderUserId();
            boolean mine = senderId != null && senderId.equals(RongIMClient.getInstance().getCurrentUserId());
            if (tag != null && tag.centerInHorizontal())
                row.layout.setGravity(Gravity.CENTER_HORIZONTAL);
            else
                row.layout.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            UserInfo user = senderId == null ? null : RongIM.getInstance().getUserInfo(senderId);
            row.sender.setText(user != null && user.getName() != null ? user.getName() : senderId);
            row.sender.setVisibility(tag == null || tag.showPortrait() ? View.VISIBLE : View.GONE);

            if (provider != null) {
                provider.bindView(row.content, position, message.getContent(), UIMessage.obtain(message));
            } else {
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                ((TextView) row.content).setText("[" + (messageTag == null ? "?" : messageTag.value()) + "]");
            }
            return row.layout;
        }

        private Row newRow(IContainerItemProvider.MessageProvider provider, ViewGroup parent) {
            Context context = parent.getContext();
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            Row row = new Row();
            row.provider = provider;
            row.layout = new LinearLayout(context);
            row.layout.setOrientation(LinearLayout.VERTICAL);
            row.layout.setPadding(pad, pad, pad, pad);
            row.sender = new TextView(context);
            row.sender.setTextColor(Color.GRAY);
            row.layout.addView(row.sender);
            row.content = provider != null ? provider.newView(getActivity(), row.layout) : new TextView(context);
            row.layout.addView(row.content);
            row.layout.setTag(row);
            return row;
        }
    }
}
