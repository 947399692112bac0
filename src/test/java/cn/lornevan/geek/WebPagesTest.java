package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import backend.Store;
import cn.lornevan.geek.appui.activity.HelpActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.RegisterActivity_;

/** Help's pages and the register agreement open in WebActivity, from the replacement. */
public class WebPagesTest extends AppTest {

	/** Checks the web screen's title and URL. */
	private static void assertWebPage(Activity web, String title, String page) {
		String url = "https://" + Config.getHost() + "/webview/" + page;
		assertEquals(title, text(web, R.id.titleTv));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void helpPagesAndRegisterAgreement() {
		// The agreement, from the register screen of a guest.
		MainActivity_ guestHome = start(MainActivity_.class);
		click(guestHome, R.id.registerBtn);
		RegisterActivity_ reg = next(guestHome);
		click(reg, R.id.btnAgree);
		assertWebPage(next(reg), "注册协议", "reg_agreement");

		// Help, from the Me tab of a user with a profile.
		String mobile = "13966020001";
		Store.User u = newUser(mobile, "secret1");
		synchronized (server.store) {
			u.nick_name = "帮助测试";
			u.real_name = "张三";
			u.qq = "10001";
			u.city = server.store.dict.get("working_city").get(0)[0];
			u.domain = server.store.dict.get("domain_list").get(0)[0];
		}
		login(mobile, "secret1");
		MainActivity_ home = start(MainActivity_.class);
		click(home, R.id.meTab);
		idleUntil(() -> home.findViewById(R.id.layMeHelp) != null);
		click(home, R.id.layMeHelp);
		HelpActivity_ help = next(home);
		click(help, R.id.aboutUsBtn);
		assertWebPage(next(help), "关于我们", "about_us");
		click(help, R.id.helpBtn);
		assertWebPage(next(help), "使用帮助", "user_helper");
		click(help, R.id.feedBtn);
		assertWebPage(next(help), "意见反馈", "feedback");
	}
}
