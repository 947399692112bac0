package cn.lornevan.geek;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import backend.Server;

/**
 * Base of the app's tests: one backend replacement for the whole run, started before the app so that
 * Config reads its address from geek.host.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	protected static final Server server = new Server();

	static {
		try {
			System.setProperty("geek.host", "127.0.0.1:" + server.start(0));
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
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
}
