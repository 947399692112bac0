/*
 * Robolectric tests drive login, logout and session expiry through the real activities against the
 * test server in server, and check both the screens and the server's Store records. Each test
 * creates its user with newUser or uses the login helper, then reads Store fields only inside
 * synchronized (server.store), because the server writes those same objects. A login is expected
 * to set the app's token, connect the IM under the user's rongToken and put each booking into the
 * local group table. A logout is expected to clear all three.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.lornevan.geek.appui.activity.LoginActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.MyBillActivity_;
import cn.lornevan.geek.appui.activity.PersonalActivity_;
import cn.lornevan.geek.appui.activity.SetActivity_;
import cn.lornevan.geek.bean.GeekGroupRcBean;
import cn.lornevan.geek.util.UserUtil;
import cn.lornevan.geek.util.rongc.RongCloudUtil;
import io.rong.imlib.RongIMClient;

/** Log in, log out, a login elsewhere makes the app's token stale. */
public class LoginTest extends AppTest {

	/**
	 * Scans every group row in RongCloudUtil's local database for one whose id equals the booking
	 * id. It returns false when the table is empty, so it proves the login turned that booking
	 * into a chat group.
	 */
	private static boolean hasGroup(String id) {
		for (GeekGroupRcBean g : RongCloudUtil.getDbServer().queryGroupAll()) {
			if (id.equals(g.getId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginFromHomeStoresBookingsAndOpensProfile() {
		Store.User me = newUser("13970000001", "pass01");
		Store.User boss = newUser("13970000011", "pass11");
		// The booking is added to the store before the app starts, so the login already finds it;
		// its id is what hasGroup looks for afterwards.
		Store.Bespeak b = new Store.Bespeak();
		synchronized (server.store) {
			b.id = server.store.nextId();
			b.sender_id = boss.id;
			b.receiver_id = me.id;
			b.title = "登录测试项目";
			b.demand_desc = "";
			b.focus_on = Arrays.asList("1");
			b.technical_language = Arrays.asList("1");
			b.days = 2;
			b.start_date = LocalDate.now().plusDays(3).toString();
			b.daily_pay = "500";
			b.amount = "1000.00";
			b.status = "send";
			b.msg = "";
			b.created_at = b.updated_at = Store.now();
			server.store.bespeaks.add(b);
		}
		// setup() runs create, start and resume, so home is showing before its login button is
		// clicked; the controller is kept so it can be paused and resumed later.
		ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ main = home.get();
		click(main, R.id.loginBtn);
		LoginActivity_ login = next(main);
		type(login, R.id.etPhoneNum, "13970000001");
		type(login, R.id.etCode, "pass01");
		click(login, R.id.btnLogin);
		// The login screen finishes itself on success; waiting for that makes the token, IM and
		// group checks below see the finished login.
		idleUntil(login::isFinishing);

		assertEquals("登录成功", toast());
		synchronized (server.store) {
			assertEquals(me.token, UserUtil.getToken());
		}
		// The IM's current user id is expected to equal the rongToken the server issued to this
		// user.
		assertEquals(me.rongToken, RongIMClient.getInstance().getCurrentUserId());
		assertTrue(hasGroup(b.id));
		// getNextStartedActivity removes the intent it returns, so this reads the first screen the
		// login started.
		assertEquals(PersonalActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Pausing and resuming home makes it show the logged-in state: bottom bar visible, login
		// and register buttons hidden.
		home.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bottomBtnLayout).getVisibility());
	}

	@Test
	public void loginChecksPhoneAndPassword() {
		Store.User me = newUser("13970000002", "pass02");
		LoginActivity_ login = start(LoginActivity_.class);
		// Ten digits fail the phone check, so the password is not looked at in this attempt.
		type(login, R.id.etPhoneNum, "1397000000");
		type(login, R.id.etCode, "pass02");
		click(login, R.id.btnLogin);
		assertEquals("手机号码格式不正确！", toast());
		type(login, R.id.etPhoneNum, "13970000002");
		// A single space is refused as empty, so the password is trimmed before it is checked.
		type(login, R.id.etCode, " ");
		click(login, R.id.btnLogin);
		assertEquals("密码不能为空！", toast());

		// Passing an already true condition gives queued work a chance to run, so a request
		// started by the refused attempts would show up in the checks below.
		idleUntil(() -> true);
		assertFalse(login.isFinishing());
		assertFalse(UserUtil.isLogin());
		synchronized (server.store) {
			assertNull(me.token);
		}
	}

	@Test
	public void logoutFromProfileAndFromSettings() {
		Store.User me = newUser("13970000003", "pass03");
		// The profile screen that a login without a profile opens.
		PersonalActivity_ personal = next(login("13970000003", "pass03"));
		// layExit logs out; the server drops the token, as the null check shows.
		click(personal, R.id.layExit);
		idleUntil(personal::isFinishing);
		assertEquals("已退出登录", toast());
		assertFalse(UserUtil.isLogin());
		synchronized (server.store) {
			assertNull(me.token);
		}

		login("13970000003", "pass03");
		MainActivity_ main = start(MainActivity_.class);
		// The profile screens opened so far (by the login and by home, as the user still has no profile) are not followed.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		click(main, R.id.meTab);
		// The settings row is not there at once; it exists only after the Me tab has been built.
		idleUntil(() -> main.findViewById(R.id.layMeSet) != null);
		click(main, R.id.layMeSet);
		SetActivity_ set = next(main);
		click(set, R.id.layExit);
		idleUntil(set::isFinishing);
		assertEquals("已退出登录", toast());
		assertFalse(UserUtil.isLogin());
		synchronized (server.store) {
			assertNull(me.token);
		}
		// A logout also disconnects the IM and empties the group table that the login filled.
		assertNull(RongIMClient.getInstance().getCurrentUserId());
		assertTrue(RongCloudUtil.getDbServer().queryGroupAll().isEmpty());
		// A logout from settings goes back to home.
		Intent home = shadowOf(set).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void loginElsewhereEndsTheSessionWithADialog() throws Exception {
		newUser("13970000004", "pass04");
		login("13970000004", "pass04");
		// The token of the app's session; the second login through the API replaces it on the
		// server.
		String stale = UserUtil.getToken();

		// A direct HTTPS form post to the server's login endpoint, as another device would send
		// it, so the app's own session is not involved.
		HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + server.port() + "/api/user/login").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write("username=13970000004&password=pass04".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		synchronized (server.store) {
			// The replaced token is kept in oldTokens, not dropped.
			assertTrue(server.store.oldTokens.containsKey(stale));
		}

		// Opening the bill screen makes the app call the server with the stale token.
		start(MyBillActivity_.class);
		// Both must hold before the dialog is read: the stored login is gone and some dialog has
		// been shown.
		idleUntil(() -> !UserUtil.isLogin() && ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message view is looked up by id, and the null check guards the cast.
		TextView message = (TextView) dialog.findViewById(R.id.messageTv);
		assertNotNull(message);
		assertEquals("您的登录已失效,请重新登录", message.getText().toString());
	}
}
