package cn.lornevan.geek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import backend.Store;
import cn.lornevan.geek.appui.activity.LoginActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.UserUtil;
import cn.lornevan.geek.util.rongc.RongCloudUtil;

/**
 * Base of the app's tests, against the one backend replacement that AppTestRunner starts. The screens are driven as a person would: type, click, let
 * the HTTP call reach the replacement, idle the main looper.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	protected static final Server server = AppTestRunner.server;

	/** A device with an SD card: the app keeps its images and downloads there. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The app keeps the login, its open screens, its requests in flight and the chat store in static
	 * memory: each test lets its requests come back and starts afresh. Its screens are destroyed, as
	 * the system would at last, so that none still hears the next test's events.
	 */
	@After
	public void logoutForNextTest() throws ReflectiveOperationException {
		idleUntilRequestsReturn();
		UserUtil.logout();
		RongCloudUtil.logout();
		for (Activity screen : new ArrayList<>(ActivityManager.getActivityList())) {
			new Instrumentation().callActivityOnDestroy(screen);
		}
		ActivityManager.finishAllActivity();
	}

	/** Runs the main looper until every request the app has sent has come back. */
	protected static void idleUntilRequestsReturn() throws ReflectiveOperationException {
		Field field = HttpRequest.class.getDeclaredField("requests");
		field.setAccessible(true);
		idleUntil(((List<?>) field.get(null))::isEmpty);
	}

	/** Runs the main looper until the condition holds, letting the app's HTTP calls come back. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	/** Opens the screen that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started by " + from);
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A user the replacement knows, with a unique mobile. */
	protected static Store.User newUser(String mobile, String password) {
		synchronized (server.store) {
			return server.store.addUser(mobile, password);
		}
	}

	/** Fills in the user's profile (city and domain 1), so that no screen sends them to fill it in. */
	protected static Store.User withProfile(Store.User u, String nick, String realName, String qq) {
		synchronized (server.store) {
			u.nick_name = nick;
			u.real_name = realName;
			u.qq = qq;
			u.city = "1";
			u.domain = "1";
		}
		return u;
	}

	/** A new user with a full profile: the nick is also the real name, the QQ is made from the mobile. */
	protected static Store.User userWithProfile(String mobile, String password, String nick) {
		return withProfile(newUser(mobile, password), nick, nick, "10" + mobile.substring(5));
	}

	/** A geek profile of dictionary keys; free time, languages and focus are comma-separated. */
	protected static Store.Geek geekProfile(String pay, String exp, String freeTime, String langs, String focus, String selfDesc, long seq) {
		Store.Geek g = new Store.Geek();
		g.daily_pay = pay;
		g.technical_experience = exp;
		g.free_time = new ArrayList<>(Arrays.asList(freeTime.split(",")));
		g.technical_language = new ArrayList<>(Arrays.asList(langs.split(",")));
		g.focus_on = new ArrayList<>(Arrays.asList(focus.split(",")));
		g.self_desc = selfDesc;
		g.created_at = g.updated_at = Store.now();
		g.seq = seq;
		return g;
	}

	/** A booking of two days at 500 put in the store in the given state; a 'paying' one with its unpaid order. */
	protected static Store.Bespeak booking(Store.User boss, Store.User geek, String status, String title, String desc, LocalDate start) {
		Store.Bespeak b = new Store.Bespeak();
		synchronized (server.store) {
			b.id = server.store.nextId();
			b.sender_id = boss.id;
			b.receiver_id = geek.id;
			b.title = title;
			b.demand_desc = desc;
			b.focus_on = Arrays.asList("2");
			b.technical_language = Arrays.asList("1");
			b.days = 2;
			b.start_date = start.toString();
			b.daily_pay = "500";
			b.amount = "1000.00";
			b.status = status;
			b.msg = "";
			b.created_at = b.updated_at = Store.now();
			if ("paying".equals(status)) {
				Store.Order o = new Store.Order();
				o.order_id = b.order_id = "G" + b.id;
				o.bespeak_id = b.id;
				o.amount = b.amount;
				o.days = b.days;
				o.start_date = b.start_date;
				server.store.orders.add(o);
			}
			server.store.bespeaks.add(b);
		}
		return b;
	}

	/** The app loads the dictionaries at its start; pickers, tags and labels are built from them. */
	protected static void waitForDictionaries() {
		idleUntil(() -> Cache.getAsObject(Constant.CACHE_ALLBEAN) != null);
	}

	/** Home, logged in, on the Me tab, once its views are there and its user/detail has come back. */
	protected static MainActivity_ meTab() {
		Object shown = UserUtil.getUserInfo().getData();
		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.meTab);
		idleUntil(() -> main.findViewById(R.id.layMeSet) != null && UserUtil.getUserInfo().getData() != shown);
		return main;
	}

	/** A slow finger drag of dy pixels (down > 0) over the middle of the view, in moves 100 ms apart; then the looper runs. */
	protected static void drag(View v, float dy, int moves) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f - dy / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / moves, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + (moves + 1) * 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		idleUntil(() -> true);
	}

	/** Logs in through the login screen and waits until it closes. */
	protected static LoginActivity_ login(String mobile, String password) {
		LoginActivity_ login = start(LoginActivity_.class);
		type(login, R.id.etPhoneNum, mobile);
		type(login, R.id.etCode, password);
		click(login, R.id.btnLogin);
		idleUntil(login::isFinishing);
		return login;
	}
}
