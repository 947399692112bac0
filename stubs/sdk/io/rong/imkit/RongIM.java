// Stand-in for RongCloud IMKit's RongIM: the kit's entry point. It keeps the user and group info
// caches (filled by refresh*Cache, and on a miss from the registered provider), the message
// templates that render each content type, the conversation behaviour listener and the input
// extension providers, and hands connection and messages to the RongIMClient stand-in.
// getInstance() is never null, before init or connect too.
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM sInstance = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> sTemplates = new ConcurrentHashMap<>();
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtendProviders = new ConcurrentHashMap<>();
    private static volatile UserInfoProvider sUserInfoProvider;
    private static volatile boolean sCacheUserInfo;
    private static volatile GroupInfoProvider sGroupInfoProvider;
    private static volatile boolean sCacheGroupInfo;
    private static volatile ConversationBehaviorListener sBehaviorListener;

    static {
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new ImageMessageItemProvider());
    }

    private final Map<String, UserInfo> userCache = Collections.synchronizedMap(new HashMap<String, UserInfo>());
    private final Map<String, Group> groupCache = Collections.synchronizedMap(new HashMap<String, Group>());

    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Renders the content type named by the provider's @ProviderTag with that provider. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null)
            throw new IllegalArgumentException(provider.getClass() + " has no @ProviderTag");
        sTemplates.put(tag.messageContent(), provider);
    }

    /** The template registered for this content class, or null. */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> contentType) {
        return sTemplates.get(contentType);
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return sInstance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
        sCacheGroupInfo = isCacheGroupInfo;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        sExtendProviders.put(type, providers);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sBehaviorListener;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userCache.put(userInfo.getUserId(), userInfo);
    }

    /** Caches the group and lists its conversation for the connected user. */
    public void refreshGroupInfoCache(Group group) {
        groupCache.put(group.getId(), group);
        RongIMClient.getInstance().addGroupConversation(group.getId());
    }

    /** From the cache; on a miss from the registered provider (kept when it was set to cache). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userCache.get(userId);
        UserInfoProvider provider = sUserInfoProvider;
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            if (info != null && sCacheUserInfo)
                userCache.put(userId, info);
        }
        return info;
    }

    /** From the cache; on a miss from the registered provider (kept when it was set to cache). */
    public Group getGroupInfo(String groupId) {
        Group group = groupCache.get(groupId);
        GroupInfoProvider provider = sGroupInfoProvider;
        if (group == null && provider != null) {
            group = provider.getGroupInfo(groupId);
            if (group != null && sCacheGroupInfo)
                groupCache.put(groupId, group);
        }
        return group;
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }
}
