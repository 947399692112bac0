// Stand-in for RongCloud IMLib's RongIMClient: the connection and the message store. There is no
// RongCloud server here: connect() accepts any non-empty token (the token names the connected
// user), and conversations live in this process's memory, keyed by (type, targetId), each with its
// messages, a pinned flag, an unread count and a notification status. A conversation is listed once
// it has a message or, for a group, once the app has refreshed that group's info (its booking).
// Message bodies pass through encode() and the registered type's (byte[]) constructor on the way
// in, as they would over the wire. Every callback answers on the main thread; listeners added with
// addOnConversationChangedListener hear (on the main thread) whenever a conversation changes.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    public enum ErrorCode {
        PARAMETER_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnConversationChangedListener {
        void onConversationChanged();
    }

    private static final RongIMClient sInstance = new RongIMClient();
    /** Registered message types by their @MessageTag value. */
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new ConcurrentHashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
    }

    /** Conversations by key, least recently active first. */
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> statuses = new HashMap<>();
    private final List<OnConversationChangedListener> listeners = new CopyOnWriteArrayList<>();
    private String currentUserId;
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null)
            throw new IllegalArgumentException(type + " has no @MessageTag");
        sMessageTypes.put(tag.value(), type);
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final boolean valid = token != null && token.length() > 0;
        synchronized (sInstance) {
            if (valid)
                sInstance.currentUserId = token;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (valid)
                    callback.onSuccess(token);
                else
                    callback.onTokenIncorrect();
            }
        });
        return sInstance;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Disconnects and forgets the user's conversations. Safe when not connected. */
    public void logout() {
        synchronized (this) {
            currentUserId = null;
            conversations.clear();
            messages.clear();
            statuses.clear();
        }
        changed();
    }

    /**
     * Lists an empty conversation for a group the connected user belongs to (RongIM calls this when
     * the app refreshes the group's info), unless it is already there. Nothing happens while not
     * connected.
     */
    public void addGroupConversation(String groupId) {
        boolean added = false;
        synchronized (this) {
            String key = key(Conversation.ConversationType.GROUP, groupId);
            if (currentUserId != null && groupId != null && !conversations.containsKey(key)) {
                conversations.put(key, new Conversation(Conversation.ConversationType.GROUP, groupId));
                added = true;
            }
        }
        if (added)
            changed();
    }

    public void addOnConversationChangedListener(OnConversationChangedListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeOnConversationChangedListener(OnConversationChangedListener listener) {
        listeners.remove(listener);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (this) {
            status = statuses.get(key(type, targetId));
        }
        answer(callback, status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            statuses.put(key(type, targetId), status);
        }
        answer(callback, status);
    }

    /** All conversations: pinned ones first, each group most recently active first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> top = new ArrayList<>();
        List<Conversation> rest = new ArrayList<>();
        synchronized (this) {
            for (Conversation c : conversations.values())
                (c.isTop() ? top : rest).add(c);
        }
        Collections.reverse(top);
        Collections.reverse(rest);
        top.addAll(rest);
        answer(callback, top);
    }

    /** Answers true when the conversation exists (and is now pinned or unpinned), else false. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
            ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            Conversation c = conversations.get(key(type, targetId));
            found = c != null;
            if (found)
                c.setTop(isTop);
        }
        if (found)
            changed();
        answer(callback, found);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Conversation c : conversations.values())
                total += c.getUnreadMessageCount();
        }
        answer(callback, total);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            ResultCallback<Boolean> callback) {
        boolean cleared = false;
        synchronized (this) {
            Conversation c = conversations.get(key(type, targetId));
            if (c != null && c.getUnreadMessageCount() > 0) {
                c.setUnreadMessageCount(0);
                cleared = true;
            }
        }
        if (cleared)
            changed();
        answer(callback, true);
    }

    /** The conversation's last {@code count} stored messages, oldest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
            ResultCallback<List<Message>> callback) {
        List<Message> result;
        synchronized (this) {
            List<Message> list = messages.get(key(type, targetId));
            result = list == null ? new ArrayList<Message>()
                    : new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size()));
        }
        answer(callback, result);
    }

    /** Sends as the connected user. The message is stored but not counted as unread. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            ResultCallback<Message> callback) {
        store(type, targetId, getCurrentUserId(), content, callback);
    }

    /**
     * Stores a message from {@code senderUserId} as if it had arrived; one from anybody but the
     * connected user counts as unread when its type's flag says so.
     */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
            MessageContent content, ResultCallback<Message> callback) {
        store(type, targetId, senderUserId, content, callback);
    }

    private void store(Conversation.ConversationType type, String targetId, String senderUserId,
            MessageContent content, ResultCallback<Message> callback) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> registered = tag == null ? null : sMessageTypes.get(tag.value());
        MessageContent copy;
        try {
            copy = registered.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (Exception e) { // no tag, unregistered type, or a body that does not decode
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        copy.setUserInfo(content.getUserInfo());
        Message message = Message.obtain(targetId, type, copy);
        message.setSenderUserId(senderUserId);
        message.setSentTime(System.currentTimeMillis());
        boolean persisted = (tag.flag() & 1) != 0;
        synchronized (this) {
            message.setMessageId(nextMessageId++);
            if (persisted) {
                String key = key(type, targetId);
                Conversation c = conversations.remove(key);
                if (c == null)
                    c = new Conversation(type, targetId);
                conversations.put(key, c); // now the most recently active
                List<Message> list = messages.get(key);
                if (list == null)
                    messages.put(key, list = new ArrayList<>());
                list.add(message);
                c.setLatestMessage(copy);
                c.setSenderUserId(senderUserId);
                c.setSentTime(message.getSentTime());
                boolean counted = (tag.flag() & 2) != 0;
                if (counted && senderUserId != null && !senderUserId.equals(currentUserId))
                    c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            }
        }
        if (persisted)
            changed();
        answer(callback, message);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private void changed() {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnConversationChangedListener l : listeners)
                    l.onConversationChanged();
            }
        });
    }

    private static <T> void answer(final ResultCallback<T> callback, final T value) {
        if (callback == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private static void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
