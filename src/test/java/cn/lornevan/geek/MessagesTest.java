package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import cn.lornevan.geek.appui.activity.ConversationActivity_;
import cn.lornevan.geek.appui.activity.DemendDetailActivity_;
import cn.lornevan.geek.appui.activity.DemendDetailForBossActivity_;
import cn.lornevan.geek.appui.activity.GeekInfoActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.PhotoActivity_;
import cn.lornevan.geek.appui.activity.SetChatActivity_;
import cn.lornevan.geek.appui.activity.SystemInformsActivity_;
import cn.lornevan.geek.bean.NoticeBean;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.tools.PhotoFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/** Chat about a booking (and the unread badge), chat settings, a chat image, system notices. */
public class MessagesTest extends AppTest {
	/**
	 * One password for every user these tests create, so login calls can reuse it.
	 */
	private static final String PASSWORD = "pw1234";
	/**
	 * Booking chats are group conversations whose target id is the booking id.
	 */
	private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

	/** A user with a full profile and a geek profile at 500 a day. */
	private static Store.User geek(String mobile, String nick) {
		// The geek profile is attached inside the store lock, because the server reads the same
		// user object.
		Store.User u = userWithProfile(mobile, PASSWORD, nick);
		synchronized (server.store) {
			// Long.parseLong requires the user's id to be numeric.
			u.geek = geekProfile("500", "2", "3", "1", "2", "", Long.parseLong(u.id));
		}
		return u;
	}

	/** Home on the Messages tab, with its conversation list shown. */
	private static MainActivity_ messagesTab() {
		// The conversation list exists only once the Messages tab has been built, so this waits
		// for conversations() to stop returning null.
		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.msgTab);
		idleUntil(() -> conversations(main) != null);
		return main;
	}

	private static ListView conversations(Activity main) {
		// Returns null while the tab's container is missing, so the helper can be used as a wait
		// condition.
		View holder = main.findViewById(R.id.conversationlist);
		return holder == null ? null : find(holder, ListView.class);
	}

	/** The first view of this class in the tree, or null. */
	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search in child order that checks the view itself before its children. It
		// returns the first match, or null when nothing in the tree matches.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's titles, top first. */
	private static List<String> titles(ListView list) {
		// Reads the adapter's items rather than the rendered rows, so the result does not depend
		// on which rows are on screen.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((UIConversation) list.getAdapter().getItem(i)).getUIConversationTitle());
		}
		return out;
	}

	/** Taps the conversation with this title and opens the chat it links to. */
	private static ConversationActivity_ openChat(MainActivity_ main, String title) {
		ListView list = conversations(main);
		// indexOf gives -1 for an absent title, so callers first wait until the title is listed.
		int i = titles(list).indexOf(title);
		// Builds a fresh row for position i and passes i as both position and id, which runs the
		// list's item listener as a tap would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return openLink(main);
	}

	/** Opens the rong:// link the screen started, through the activity the manifest names for it. */
	private static ConversationActivity_ openLink(Activity from) {
		// Robolectric records the started intent instead of launching it, so it is taken from the
		// shadow and launched here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals("rong", intent.getData().getScheme());
		// Resolving through the package manager checks that the manifest routes the rong scheme to
		// ConversationActivity_.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(ConversationActivity_.class.getName(), target.activityInfo.name);
		return Robolectric.buildActivity(ConversationActivity_.class, intent).setup().get();
	}

	/** Whether a row of the list shows this text. */
	private static boolean shows(ListView list, String text) {
		// Builds each row with getView, so rows that are off screen are checked too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (contains(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches a TextView's whole text exactly, not a substring, searching the tree depth first.
	 */
	private static boolean contains(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The stand-in's stored messages of a conversation. */
	private static List<Message> stored(Conversation.ConversationType type, String targetId) {
		List<Message> out = new ArrayList<>();
		// A one-element array lets the anonymous callback set the flag, since a captured local
		// cannot be reassigned.
		boolean[] done = {false};
		// Asks for up to 100 of the latest messages; only onSuccess sets done, and that ends the
		// wait below.
		RongIMClient.getInstance().getLatestMessages(type, targetId, 100, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> list) {
				out.addAll(list);
				done[0] = true;
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		idleUntil(() -> done[0]);
		return out;
	}

	private static Conversation.ConversationNotificationStatus status(String targetId) {
		// null marks "no answer yet"; the wait ends once onSuccess stores a status.
		Conversation.ConversationNotificationStatus[] out = {null};
		RongIMClient.getInstance().getConversationNotificationStatus(GROUP, targetId,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus s) {
						out[0] = s;
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
		idleUntil(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void geekChatsAboutBookingsAndWithCustomerService() {
		Store.User geek = geek("13915000001", "极客01");
		Store.User boss = userWithProfile("13915000011", PASSWORD, "老板11");
		// Both bookings are in status send, so each chat opens with the accept and decline bar.
		Store.Bespeak taken = booking(boss, geek, "send", "商城小程序", "商城小程序", LocalDate.now().plusDays(5));
		Store.Bespeak declined = booking(boss, geek, "send", "官网改版", "官网改版", LocalDate.now().plusDays(5));
		login(geek.mobile, PASSWORD);
		MainActivity_ main = messagesTab();
		idleUntil(() -> titles(conversations(main)).containsAll(Arrays.asList("商城小程序", "官网改版")));
		// No message yet, so the unread badge is hidden.
		assertEquals(View.GONE, visibility(main, R.id.msgUnReadNum));

		// the boss writes: the tab shows the unread badge until the geek reads the chat
		RongIMClient.getInstance().insertMessage(GROUP, taken.id, boss.id, TextMessage.obtain("在吗"), null);
		idleUntil(() -> visibility(main, R.id.msgUnReadNum) == View.VISIBLE);

		ConversationActivity_ chat = openChat(main, "商城小程序");
		// layRoot becomes visible once the booking details for the header have loaded.
		idleUntil(() -> visibility(chat, R.id.layRoot) == View.VISIBLE);
		assertEquals("老板11", text(chat, R.id.titleTv));
		assertEquals("商城小程序", text(chat, R.id.tvDementDesc));
		assertEquals("￥1000.00", text(chat, R.id.tvPrice));
		// While the booking waits for an answer, the decision bar shows and layRongContentDimss
		// stays over the chat.
		assertEquals(View.VISIBLE, visibility(chat, R.id.layStatusDecision));
		assertEquals(View.VISIBLE, visibility(chat, R.id.layRongContentDimss));
		ListView messages = (ListView) chat.findViewById(android.R.id.list);
		idleUntil(() -> shows(messages, "在吗"));
		// Reading the chat clears its unread count, and the badge on the tab hides again.
		idleUntil(() -> visibility(main, R.id.msgUnReadNum) == View.GONE);

		// Agreeing moves the booking to paying, hides both the bar and layRongContentDimss, and
		// lets the geek write.
		click(chat, R.id.btnAgree);
		idleUntil(() -> "等待对方支付".equals(text(chat, R.id.tvStatusVal)));
		assertEquals(View.GONE, visibility(chat, R.id.layStatusDecision));
		assertEquals(View.GONE, visibility(chat, R.id.layRongContentDimss));
		synchronized (server.store) {
			assertEquals("paying", taken.status);
		}

		// android.R.id.edit and android.R.id.button1 are the chat's input field and send button.
		type(chat, android.R.id.edit, "明天开始");
		click(chat, android.R.id.button1);
		idleUntil(() -> shows(messages, "明天开始"));
		// The sent text is also stored by the IM; the check expects the newest message at the end
		// of the list.
		List<Message> kept = stored(GROUP, taken.id);
		assertEquals("明天开始", ((TextMessage) kept.get(kept.size() - 1).getContent()).getContent());

		ConversationActivity_ other = openChat(main, "官网改版");
		idleUntil(() -> visibility(other, R.id.layStatusDecision) == View.VISIBLE);
		click(other, R.id.btnRefused);
		idleUntil(() -> "已拒绝".equals(text(other, R.id.tvStatusVal)));
		// Unlike agreeing, refusing leaves layRongContentDimss showing over the chat.
		assertEquals(View.VISIBLE, visibility(other, R.id.layRongContentDimss));
		synchronized (server.store) {
			assertEquals("reject", declined.status);
		}

		click(main, R.id.layKefu);
		ConversationActivity_ kefu = openLink(main);
		assertEquals("客服", text(kefu, R.id.titleTv));
		assertEquals(View.VISIBLE, visibility(kefu, R.id.layRoot));
		// The customer-service chat has no booking header and no settings button.
		assertEquals(View.GONE, visibility(kefu, R.id.layTopBase));
		assertEquals(View.GONE, visibility(kefu, R.id.layRongContentDimss));
		assertNotEquals(View.VISIBLE, visibility(kefu, R.id.iconBtn));
		// the customer-service chat has its own entry: the list keeps the bookings' chats only
		type(kefu, android.R.id.edit, "你好");
		click(kefu, android.R.id.button1);
		idleUntil(() -> shows((ListView) kefu.findViewById(android.R.id.list), "你好"));
		// Two titles, the two bookings; sending to customer service added no row.
		assertEquals(2, titles(conversations(main)).size());
	}

	@Test
	public void aStoredLoginListsTheChatsAfterARestart() {
		Store.User geek = geek("13915000005", "极客05");
		booking(userWithProfile("13915000015", PASSWORD, "老板15"), geek, "send", "重启之后", "重启之后", LocalDate.now().plusDays(5));
		login(geek.mobile, PASSWORD);
		// a new process: the IM's memory is gone, the login stays on disk
		RongIM.getInstance().logout();
		// Running the application's onCreate again stands for a restart, so the chats must come
		// back from the login stored on disk.
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity_ main = messagesTab();
		idleUntil(() -> titles(conversations(main)).contains("重启之后"));
	}

	@Test
	public void aMessageWhileHomeShowsFoundShowsTheBadge() {
		Store.User geek = geek("13915000006", "极客06");
		Store.User boss = userWithProfile("13915000016", PASSWORD, "老板16");
		Store.Bespeak b = booking(boss, geek, "send", "首页角标", "首页角标", LocalDate.now().plusDays(5));
		login(geek.mobile, PASSWORD);
		MainActivity_ main = start(MainActivity_.class);
		RongIMClient.getInstance().insertMessage(GROUP, b.id, boss.id, TextMessage.obtain("在吗"), null);
		idleUntil(() -> visibility(main, R.id.msgUnReadNum) == View.VISIBLE);
		// The badge updates even while home shows its found tab.
		assertTrue(main.findViewById(R.id.foundTab).isSelected());
	}

	@Test
	public void chatSettingsPinAndSilenceAConversation() {
		Store.User geek = geek("13915000002", "极客02");
		Store.User boss = userWithProfile("13915000012", PASSWORD, "老板12");
		// Both bookings are paying, so no decision bar covers either chat.
		Store.Bespeak first = booking(boss, geek, "paying", "数据看板", "数据看板", LocalDate.now().plusDays(5));
		Store.Bespeak b = booking(boss, geek, "paying", "小游戏", "小游戏", LocalDate.now().plusDays(5));
		login(geek.mobile, PASSWORD);
		MainActivity_ main = messagesTab();
		ListView list = conversations(main);
		idleUntil(() -> titles(list).size() >= 2);
		// the one to pin is not on top yet: the other was written to last
		RongIMClient.getInstance().insertMessage(GROUP, b.id, boss.id, TextMessage.obtain("你好"), null);
		RongIMClient.getInstance().insertMessage(GROUP, first.id, boss.id, TextMessage.obtain("在吗"), null);
		idleUntil(() -> titles(list).indexOf("小游戏") == 1);

		ConversationActivity_ chat = openChat(main, "小游戏");
		// iconBtn opens the chat settings screen.
		click(chat, R.id.iconBtn);
		SetChatActivity_ settings = next(chat);
		assertEquals("聊天设置", text(settings, R.id.titleTv));
		click(settings, R.id.btnChatTop);
		// Pinning moves the chat to the top even though it is not the newest.
		idleUntil(() -> titles(list).indexOf("小游戏") == 0);

		click(settings, R.id.btnShieldMsg);
		// Read from the IM itself, not from the settings screen.
		idleUntil(() -> status(b.id) == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
		settings.finish();
		click(chat, R.id.iconBtn);
		SetChatActivity_ again = next(chat);
		// Gives the reopened settings screen time to load the current do-not-disturb state from
		// the IM before it is tapped.
		idleUntil(() -> true);
		// shown on: one more tap turns it off
		click(again, R.id.btnShieldMsg);
		idleUntil(() -> status(b.id) == Conversation.ConversationNotificationStatus.NOTIFY);
	}

	@Test
	public void tappingAnImageMessageShowsThePhoto() throws Exception {
		Store.User geek = geek("13915000003", "极客03");
		Store.User boss = userWithProfile("13915000013", PASSWORD, "老板13");
		Store.Bespeak b = booking(boss, geek, "working", "拍照应用", "拍照应用", LocalDate.now().plusDays(5));
		login(geek.mobile, PASSWORD);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.png");
		// An 8×6 PNG in the app's cache dir; its width is checked on the photo screen to show that
		// the file was decoded.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		// An image message with no thumbnail, pointing at the local file.
		RongIMClient.getInstance().insertMessage(GROUP, b.id, boss.id, ImageMessage.obtain(null, Uri.fromFile(png)), null);
		MainActivity_ main = messagesTab();
		idleUntil(() -> titles(conversations(main)).contains("拍照应用"));

		ConversationActivity_ chat = openChat(main, "拍照应用");
		ListView messages = (ListView) chat.findViewById(android.R.id.list);
		// The image is the chat's only message, so it sits at position 0.
		idleUntil(() -> messages.getAdapter().getCount() == 1);
		messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);
		PhotoActivity_ photo = next(chat);
		assertEquals("图片", text(photo, R.id.titleTv));
		// The photo screen gets the image's uri as the "photo" extra.
		assertEquals(Uri.fromFile(png), photo.getIntent().getParcelableExtra("photo"));
		PhotoFragment fragment = (PhotoFragment) photo.getSupportFragmentManager().getFragments().get(0);
		ImageView shown = find(fragment.getView(), ImageView.class);
		assertTrue(shown.getDrawable() instanceof BitmapDrawable);
		// Width 8 matches the written PNG, so the bitmap was loaded from that file.
		assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void systemNoticesOpenWhatTheyName() {
		Store.User me = geek("13915000004", "极客04");
		Store.User boss = userWithProfile("13915000014", PASSWORD, "老板14");
		Store.User other = geek("13915000024", "极客24");
		Store.Bespeak received = booking(boss, me, "send", "后台系统", "后台系统", LocalDate.now().plusDays(5));
		// In this booking the user is the sender, so it uses the boss's side.
		Store.Bespeak sent = booking(me, other, "paying", "设计稿", "设计稿", LocalDate.now().plusDays(5));
		synchronized (server.store) {
			// as the booking events and the geek profile's approval make them
			server.store.notice(me.id, "2", "极客主页审核通过", "您的极客主页已通过审核", me.id, "");
			// The last argument, "geek," or "boss," followed by a booking id, decides which detail
			// screen the notice opens.
			server.store.notice(me.id, "3", "新的预约", "老板14 向您发起了预约：后台系统", "", "geek," + received.id);
			server.store.notice(me.id, "3", "预约已接受", "极客24 接受了您的预约，请尽快支付", "", "boss," + sent.id);
		}
		login(me.mobile, PASSWORD);
		MainActivity_ main = messagesTab();
		click(main, R.id.laySystem);
		SystemInformsActivity_ notices = next(main);
		assertEquals("通知", text(notices, R.id.titleTv));
		ListView list = (ListView) notices.findViewById(R.id.listView);
		// The list's adapter is set only after the notices have loaded, so a null adapter is
		// waited out.
		idleUntil(() -> list.getAdapter() != null && shows(list, "预约已接受"));
		assertTrue(shows(list, "极客24 接受了您的预约，请尽快支付"));
		assertEquals(View.GONE, visibility(notices, R.id.emptyView));

		// Each notice is opened from the same list screen, and next() takes the screen that tap
		// started.
		Activity profile = openNotice(notices, "极客主页审核通过");
		assertTrue(profile instanceof GeekInfoActivity_);
		assertEquals(me.id, profile.getIntent().getStringExtra("geekId"));
		Activity geekSide = openNotice(notices, "新的预约");
		assertTrue(geekSide instanceof DemendDetailActivity_);
		assertEquals(received.id, geekSide.getIntent().getStringExtra("bespeak_id"));
		Activity bossSide = openNotice(notices, "预约已接受");
		assertTrue(bossSide instanceof DemendDetailForBossActivity_);
		assertEquals(sent.id, bossSide.getIntent().getStringExtra("bespeak_id"));
	}

	/** Taps the notice with this title (the list's row, after its header) and opens what it names. */
	private static Activity openNotice(SystemInformsActivity_ notices, String title) {
		ListView list = (ListView) notices.findViewById(R.id.listView);
		// Skips items that are not NoticeBeans (the header) and clicks by adapter position, so the
		// header's offset is already counted. It throws if no notice has this title.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NoticeBean && title.equals(((NoticeBean) item).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return next(notices);
			}
		}
		throw new AssertionError("no notice " + title);
	}
}
