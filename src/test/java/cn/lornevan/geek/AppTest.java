package cn.lornevan.geek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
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
import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.UserUtil;
import io.rong.imkit.RongIM;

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
	 * memory: each test lets its requests come back and starts afresh.
	 */
	@After
	public void logoutForNextTest() throws ReflectiveOperationException {
		Field field = HttpRequest.class.getDeclaredField("requests");
		field.setAccessible(true);
		List<?> requests = (List<?>) field.get(null);
		idleUntil(requests::isEmpty);
		UserUtil.logout();
		RongIM.getInstance().logout();
		ActivityManager.finishAllActivity();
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
