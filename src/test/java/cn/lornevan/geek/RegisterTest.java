/*
 * Covers the register screen in two modes: registration, opened from the guest home, and password
 * reset, opened from login's forgot-password link. The title and the agreement button tell the two
 * modes apart. `getCode` asks for an SMS code and reads the sent code back from the server.
 * `submit` fills the code and both passwords and waits for the screen to close. Each flow then
 * checks the toast and the password stored on the server.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import backend.Store;
import cn.lornevan.geek.appui.activity.LoginActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.RegisterActivity_;
import cn.lornevan.geek.util.UserUtil;

/** Register with an SMS code, reset a forgotten password, and the register screen's input checks. */
public class RegisterTest extends AppTest {

	/**
	 * Opens the register mode from the guest home's register button.
	 */
	private static RegisterActivity_ registerFromHome() {
		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.registerBtn);
		return next(main);
	}

	/** Types the phone, asks for a code and waits for the server's answer. */
	private static String getCode(RegisterActivity_ reg, String mobile) {
		type(reg, R.id.etPhone, mobile);
		click(reg, R.id.btnGetCode);
		// Waits for any toast, meaning the server's answer to the code request has arrived.
		idleUntil(() -> toast() != null);
		assertEquals("验证码已发送，请注意查收", toast());
		// The button is locked for the countdown.
		assertFalse(reg.findViewById(R.id.btnGetCode).isClickable());
		// Reads the code the server recorded for this mobile number, as the user would read it
		// from the SMS.
		return server.smsCode(mobile);
	}

	private static void submit(RegisterActivity_ reg, String code, String password) {
		type(reg, R.id.etCode, code);
		type(reg, R.id.etPwd, password);
		type(reg, R.id.etPwdCheck, password);
		click(reg, R.id.btnSure);
		// The screen finishes only after the server accepts the request, so a refusal would fail
		// here by never finishing.
		idleUntil(reg::isFinishing);
	}

	@Test
	public void registerWithSmsCode() {
		String mobile = "13966010001";
		RegisterActivity_ reg = registerFromHome();
		assertEquals("注册", text(reg, R.id.titleTv));
		// The agreement link is shown only when registering; in reset mode it is gone.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.btnAgree).getVisibility());

		submit(reg, getCode(reg, mobile), "secret1");

		assertEquals("注册成功，请登录", toast());
		// Registering doesn't log in.
		assertFalse(UserUtil.isLogin());
		synchronized (server.store) {
			Store.User u = server.store.userByMobile(mobile);
			assertTrue(u.checkPassword("secret1"));
		}
	}

	@Test
	public void resetForgottenPassword() {
		String mobile = "13966010002";
		// Reset needs an existing account whose old password can be checked afterwards.
		newUser(mobile, "oldpass1");
		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.loginBtn);
		LoginActivity_ login = next(main);
		click(login, R.id.btnForgetPwd);
		RegisterActivity_ reg = next(login);
		assertEquals("重置密码", text(reg, R.id.titleTv));
		assertEquals(View.GONE, reg.findViewById(R.id.btnAgree).getVisibility());

		submit(reg, getCode(reg, mobile), "newpass1");

		assertEquals("密码重置成功，请重新登录", toast());
		synchronized (server.store) {
			Store.User u = server.store.userByMobile(mobile);
			assertTrue(u.checkPassword("newpass1"));
			assertFalse(u.checkPassword("oldpass1"));
		}
	}

	@Test
	public void inputMistakesShowTheHintsAndSendNothing() {
		String mobile = "1396601000"; // ten digits
		RegisterActivity_ reg = registerFromHome();
		type(reg, R.id.etPhone, mobile);
		type(reg, R.id.etCode, "1234");
		type(reg, R.id.etPwd, "secret1");
		type(reg, R.id.etPwdCheck, "secret2");
		// Both submit and get-code are tapped with a bad phone and mismatched passwords; neither
		// may reach the server.
		click(reg, R.id.btnSure);
		click(reg, R.id.btnGetCode);

		// Only the phone and confirmation hints appear: "1234" and "secret1" pass their own
		// checks.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.tvPhone).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.tvCode).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.tvPwd).getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.tvPwdCheck).getVisibility());
		assertEquals("两次输入的密码不一致", text(reg, R.id.tvPwdCheck));
		// No countdown, and no answer from the server ever comes back.
		assertEquals("获取验证码", text(reg, R.id.btnGetCode));
		// Idles for half a second of wall-clock time so any late server reply would have a chance
		// to show a toast.
		long settle = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > settle);
		assertNull(toast());
		assertFalse(reg.isFinishing());
		// No code was recorded and no user was created for the ten-digit number.
		assertNull(server.smsCode(mobile));
		synchronized (server.store) {
			assertNull(server.store.userByMobile(mobile));
		}
	}
}
