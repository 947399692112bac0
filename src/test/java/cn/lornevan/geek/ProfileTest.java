/*
 * Drives the profile screen, the Me tab, settings and the password change through Robolectric
 * against an in-process server, whose `store` the tests read and seed only while holding its lock.
 * Each test creates a user with `newUser` (and `withProfile` where a filled profile is needed),
 * logs in, then walks from screen to screen with `next`. The local helpers `editText` and `pick`
 * open a child screen from a profile row, act there, check that it finished, and hand its result
 * back to the caller by hand through `returnResult`. Assertions then compare the UI with the
 * fields the server stored.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import cn.lornevan.geek.appui.activity.ChangePwdActivity_;
import cn.lornevan.geek.appui.activity.EditInfoActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.PersonalActivity_;
import cn.lornevan.geek.appui.activity.SelListActivity_;
import cn.lornevan.geek.appui.activity.SetActivity_;
import cn.lornevan.geek.appui.view.ToggleButton;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.util.UserUtil;

/** Profile, Me tab, settings, password. */
public class ProfileTest extends AppTest {

	@Test
	public void fillInProfileWithAvatarThenMeTabShowsItAndEditIt() {
		// The dictionaries must be loaded first, because `pick` finds the city and business rows
		// by their label text.
		waitForDictionaries();
		Store.User user = newUser("13908080001", "secret1");
		PersonalActivity_ personal = next(login("13908080001", "secret1")); // no profile yet: the forced screen

		editText(personal, R.id.layNickname, "码农甲");
		editText(personal, R.id.layName, "张三");
		editText(personal, R.id.layQQ, "123456");
		editText(personal, R.id.layMotto, "写好每行代码");
		pick(personal, R.id.layCity, "杭州");
		pick(personal, R.id.layBusiness, "金融");

		// The avatar: album, then the crop returns the bitmap under request code 15. A quick second tap keeps the one popup.
		click(personal, R.id.layHead);
		click(personal, R.id.layHead);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.photo_album).performClick();
		Intent album = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album answers with a content URI, and the screen then starts a crop activity, which
		// is taken next.
		shadowOf(personal).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(personal).getNextStartedActivity();
		// The crop hands back a 20×20 ARGB bitmap in the "data" extra, as the album path expects.
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		idleUntil(() -> !TextUtils.isEmpty(UserUtil.getUserInfo().getData().getAvatar())); // user/upload_avatar came back

		click(personal, R.id.submitSaveBtn);
		idleUntil(personal::isFinishing);
		// User fields are read under the store's lock, the same monitor every test takes before
		// touching the store.
		synchronized (server.store) {
			assertEquals("码农甲", user.nick_name);
			assertEquals("张三", user.real_name);
			assertEquals("123456", user.qq);
			assertEquals("写好每行代码", user.motto);
			// City and domain are stored as dictionary codes, so `label` maps them back to their
			// display text for the comparison.
			assertEquals("杭州", server.store.label("working_city", user.city));
			assertEquals("金融", server.store.label("domain_list", user.domain));
			// The stored avatar is a key into `files`, and the client's cached avatar URL must end
			// with "/upload/" plus that same key.
			assertTrue(server.store.files.containsKey(user.avatar));
			assertTrue(UserUtil.getUserInfo().getData().getAvatar().endsWith("/upload/" + user.avatar));
		}
		assertTrue(UserUtil.hasProfile());

		// The Me tab refreshes from user/detail.
		MainActivity_ main = meTab();
		assertEquals("码农甲", text(main, R.id.tvNicName));
		assertEquals("写好每行代码", text(main, R.id.tvDesc));
		assertEquals("杭州 | 金融", text(main, R.id.tvInfo));
		// It loads the avatar from the uploaded file's URL.
		Request avatar = new BitmapImageViewTarget((ImageView) main.findViewById(R.id.imgHead)).getRequest();
		// Waiting for either outcome lets a failed load fail the assertion below instead of
		// polling forever.
		idleUntil(() -> avatar.isComplete() || avatar.isFailed());
		assertTrue(avatar.isComplete());

		// Editing: the screen opens with the values; one changed field is saved.
		click(main, R.id.layBianji);
		PersonalActivity_ edit = next(main);
		// Waiting for the prefilled city shows the screen has loaded the saved profile before one
		// field is changed.
		idleUntil(() -> text(edit, R.id.tvCity).equals("杭州"));
		editText(edit, R.id.layMotto, "精益求精");
		click(edit, R.id.submitSaveBtn);
		idleUntil(edit::isFinishing);
		synchronized (server.store) {
			assertEquals("精益求精", user.motto);
			// Fields left untouched in the editor must keep their values after the second save.
			assertEquals("码农甲", user.nick_name);
			assertEquals("杭州", server.store.label("working_city", user.city));
		}
	}

	@Test
	public void mixedRealNameIsRefusedByTheEditor() {
		Store.User user = newUser("13908080002", "secret2");
		PersonalActivity_ personal = next(login("13908080002", "secret2"));
		click(personal, R.id.layName);
		EditInfoActivity_ editor = next(personal);
		// Chinese mixed with Latin letters is the case the editor rejects.
		type(editor, R.id.etInfo, "张San");
		editor.findViewById(R.id.rightTextBtn).performClick();
		assertEquals("真实姓名只能为中文或英文", toast());
		// A refused value keeps the editor open and sets no result, so the profile screen receives
		// nothing.
		assertFalse(editor.isFinishing());
		assertNull(shadowOf(editor).getResultIntent());
		// With no nickname set, save is refused with a toast and nothing reaches the server.
		click(personal, R.id.submitSaveBtn);
		assertEquals("请填昵称", toast());
		synchronized (server.store) {
			assertEquals("", user.real_name);
		}

		// A nickname already past the limit of 6: a character typed near its start is taken out again.
		Intent open = new Intent(personal, EditInfoActivity_.class).putExtra("title", "昵称")
				.putExtra("value", "程序员小明同学们").putExtra("maxCount", 6);
		EditText nick = (EditText) Robolectric.buildActivity(EditInfoActivity_.class, open).setup().get().findViewById(R.id.etInfo);
		nick.setSelection(1);
		// Typing "x" at index 1, near the start, must still be undone by the limit.
		nick.getText().insert(1, "x");
		assertFalse(nick.getText().toString().contains("x"));
	}

	@Test
	public void settingsShowTheSwitchesAndSaveAFlip() throws Exception {
		Store.User user = withProfile(newUser("13908080003", "secret3"), "设置者", "李四", "10086");
		synchronized (server.store) {
			// The appointment switch is seeded off before login, so the settings screen should
			// load it as off.
			user.switch_bespeak = "0";
		}
		login("13908080003", "secret3");
		MainActivity_ main = meTab();
		click(main, R.id.layMeSet);
		SetActivity_ set = next(main);
		assertTrue(isOn(set, R.id.btnPush));
		assertFalse(isOn(set, R.id.btnAppointment));
		assertTrue(isOn(set, R.id.btnMsgRemind));

		// A single tap saves at once; the test polls the store until the new value arrives.
		click(set, R.id.btnAppointment);
		idleUntil(() -> {
			synchronized (server.store) {
				return user.switch_bespeak.equals("1");
			}
		});
		synchronized (server.store) {
			// The other two switches must be saved as "1" alongside the flipped one.
			assertEquals("1", user.switch_push);
			assertEquals("1", user.switch_sms);
		}

		// Reopened from a fresh Me tab, it shows the saved value.
		set.finish();
		MainActivity_ again = meTab();
		click(again, R.id.layMeSet);
		SetActivity_ reopened = next(again);
		assertTrue(isOn(reopened, R.id.btnAppointment));
	}

	@Test
	public void meTabWithoutUserInfoOpensNeitherEditNorSettings() {
		withProfile(newUser("13908080005", "secret5"), "无缓存", "王五", "10010");
		login("13908080005", "secret5");
		MainActivity_ main = start(MainActivity_.class);
		// `logout` drops the cached user info while the main screen stays open.
		UserUtil.logout(); // the cached user info is gone, as after a stale login
		click(main, R.id.meTab);
		// Waits until the Me tab's layout is inflated before clicking its rows.
		idleUntil(() -> main.findViewById(R.id.layMeSet) != null);
		click(main, R.id.layBianji);
		click(main, R.id.layMeSet);
		// No started activity means neither the edit screen nor settings opened.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void changePasswordFromSettings() {
		Store.User user = withProfile(newUser("13908080004", "oldpass4"), "设置者", "李四", "10086");
		login("13908080004", "oldpass4");
		MainActivity_ main = meTab();
		click(main, R.id.layMeSet);
		SetActivity_ set = next(main);
		click(set, R.id.laySetPwd);
		ChangePwdActivity_ pwd = next(set);

		type(pwd, R.id.edPwdOld, "oldpass4");
		type(pwd, R.id.edPwdNew, "newpass4");
		// The confirmation differs from the new password, so the screen must refuse before any
		// request.
		type(pwd, R.id.edPwdCheck, "newpass5");
		click(pwd, R.id.confirmBtn);
		assertEquals("两次输入的密码不一样", toast());
		synchronized (server.store) {
			assertTrue(user.checkPassword("oldpass4"));
		}

		// Only the confirmation is retyped; the old and new password fields keep their text.
		type(pwd, R.id.edPwdCheck, "newpass4");
		click(pwd, R.id.confirmBtn);
		idleUntil(pwd::isFinishing);
		assertEquals("密码修改成功", toast());
		synchronized (server.store) {
			assertTrue(user.checkPassword("newpass4"));
			assertFalse(user.checkPassword("oldpass4"));
		}
	}

	// ---- local steps

	/** Opens the field's editor, types, presses 保存 and hands the result back. */
	private static void editText(Activity personal, int row, String value) {
		click(personal, row);
		EditInfoActivity_ editor = next(personal);
		type(editor, R.id.etInfo, value);
		editor.findViewById(R.id.rightTextBtn).performClick();
		// The editor finishes only when it accepts the value, so this checks that validation
		// passed.
		assertTrue(editor.isFinishing());
		returnResult(personal, editor);
	}

	/** Opens the picker, taps the row with the label and hands the result back. */
	private static void pick(Activity personal, int row, String label) {
		click(personal, row);
		SelListActivity_ sel = next(personal);
		ListView list = (ListView) sel.findViewById(R.id.list);
		// The picker fills its list asynchronously; reading the adapter earlier could see zero
		// rows.
		idleUntil(() -> list.getAdapter().getCount() > 0);
		// Stays -1 when no row matches; when several rows match, the loop keeps the last one.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((KVBean) list.getAdapter().getItem(i)).getValue().equals(label)) {
				position = i;
			}
		}
		// The position doubles as the item id for the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Advances the main looper by 100 ms so work posted after the tap runs before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(sel.isFinishing());
		returnResult(personal, sel);
	}

	private static void returnResult(Activity caller, Activity callee) {
		Intent result = shadowOf(callee).getResultIntent();
		assertNotNull(result);
		// Passing the callee's own start intent lets Robolectric match it to the request code the
		// caller used.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), result);
	}

	private static boolean isOn(Activity a, int id) throws Exception {
		// Reads ToggleButton's private `toggleOn` field by reflection to get the switch state.
		java.lang.reflect.Field f = ToggleButton.class.getDeclaredField("toggleOn");
		f.setAccessible(true);
		return f.getBoolean(a.findViewById(id));
	}
}
