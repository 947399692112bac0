// Stand-in for RongCloud IMKit's UIConversation: a conversation as a list row shows it: title (the
// group's or user's name from RongIM's info cache/provider, else the target id), the summary of its
// latest message (from that content type's template), unread count and pinned flag.
package io.rong.imkit.model;

import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private Spannable content;
    private int unreadCount;
    private boolean top;

    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.targetId = conversation.getTargetId();
        ui.unreadCount = conversation.getUnreadMessageCount();
        ui.top = conversation.isTop();
        String name = null;
        if (ui.conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongIM.getInstance().getGroupInfo(ui.targetId);
            name = group == null ? null : group.getName();
        } else {
            UserInfo user = RongIM.getInstance().getUserInfo(ui.targetId);
            name = user == null ? null : user.getName();
        }
        ui.title = name == null ? ui.targetId : name;
        ui.content = summary(conversation.getLatestMessage());
        return ui;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Spannable summary(MessageContent content) {
        if (content == null)
            return new SpannableString("");
        IContainerItemProvider.MessageProvider template = RongIM.getMessageTemplate(content.getClass());
        Spannable s = template == null ? null : template.getContentSummary(content);
        return s == null ? new SpannableString("") : s;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Spannable getConversationContent() {
        return content;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
