/*
 * Drives three kinds of background work that the app starts without being asked: the update offer
 * when home opens, the handling of connectivity broadcasts, and the quiet refresh of the user's
 * data on the Me tab. The shared backend replacement publishes a release through setRelease, and
 * withdrawRelease clears it after every test. dialogTitled and nextInstall both poll through
 * idleUntil, because the version check, the download and the install intent all arrive
 * asynchronously. Each download test finds the apk file under external storage, which the base
 * class mounts before every test.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import backend.Store;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.event.NetWorkStateEvent;
import cn.lornevan.geek.util.GDialog;
import cn.lornevan.geek.util.NetWork;
import cn.lornevan.geek.util.UserUtil;
import de.greenrobot.event.EventBus;

/** The update check at the start, network state events, the silent profile sync. */
public class BackgroundTest extends AppTest {

	/**
	 * The MIME type nextInstall matches, together with ACTION_VIEW, to tell the install intent
	 * apart from other started activities.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@After
	public void withdrawRelease() {
		// The server outlives each test, so a release left published would make every later
		// MainActivity start with an update offer.
		server.setRelease(null, 0, null, null);
	}

	@Test
	public void forcedUpdateDownloadsTheApkAndInstallsIt() throws Exception {
		// apk() fills the bytes with a repeating 256-value pattern, so a truncated or shuffled
		// download fails the assertArrayEquals below.
		byte[] apk = apk(20000);
		// With 1, the tests in this class get the non-cancelable 强制升级提示 offer; with 0, they get
		// 升级提示. The ';' in the notes becomes a line break in the message, as the endsWith check
		// shows.
		server.setRelease("9.1.0", 1, "修复问题;提升速度", apk);
		MainActivity_ main = start(MainActivity_.class);
		GDialog offer = dialogTitled("强制升级提示");
		assertEquals("退出应用", offer.getLeftBtn().getText().toString());
		assertEquals("升级", offer.getRightBtn().getText().toString());
		assertTrue(offer.getMessageTv().getText().toString().endsWith("\n修复问题\n提升速度"));
		assertFalse(shadowOf(offer).isCancelable());

		// 升级 replaces the offer with a progress dialog, titled with the version being fetched.
		offer.getRightBtn().performClick();
		GDialog progress = (GDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载最新版9.1.0", progress.getTitleTv().getText().toString());
		assertEquals("退出程序", progress.getSingleBtn().getText().toString());
		assertTrue(progress.isShowing());

		// nextInstall returns only once the download has finished and the app has asked to install
		// the apk, so the file can be read right after.
		Intent install = nextInstall(main.getApplication());
		File file = new File(Environment.getExternalStorageDirectory(), "Download/Geek_9.1.0.apk");
		assertEquals(file.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The progress dialog closes by itself once the file is complete.
		assertFalse(progress.isShowing());
	}

	@Test
	public void backgroundDownloadNotifiesAndTheNotificationInstalls() throws Exception {
		byte[] apk = apk(30000);
		server.setRelease("9.2.0", 0, "新功能", apk);
		MainActivity_ main = start(MainActivity_.class);
		GDialog offer = dialogTitled("升级提示");
		assertEquals("以后再说", offer.getLeftBtn().getText().toString());
		offer.getRightBtn().performClick();
		GDialog progress = (GDialog) ShadowDialog.getLatestDialog();
		// On a non-forced update the progress dialog's right button hands the download to the
		// notification; the forced one offers only 退出程序.
		assertEquals("后台下载", progress.getRightBtn().getText().toString());
		progress.getRightBtn().performClick();
		assertFalse(progress.isShowing());
		assertEquals("在下拉通知栏可以查看下载进度", toast());

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The completed notification is the first to carry a contentIntent, so this wait ends when
		// the download has finished.
		idleUntil(() -> shadowOf(nm).getNotification(325535).contentIntent != null);
		Notification done = shadowOf(nm).getNotification(325535);
		assertEquals("下载完成", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
		File file = new File(Environment.getExternalStorageDirectory(), "Download/Geek_9.2.0.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The install starts at once, and again from the notification through NotifyInstallApkReciever.
		assertEquals(file.getPath(), nextInstall(main.getApplication()).getData().getPath());
		// Firing the PendingIntent plays the user's tap on the notification.
		done.contentIntent.send();
		assertEquals(file.getPath(), nextInstall(main.getApplication()).getData().getPath());
	}

	@Test
	public void failedDownloadShowsTheErrorAndAForcedUpdateExits() {
		// A short body is enough, since the file is gone before the download begins.
		server.setRelease("9.3.0", 1, "", apk(100));
		MainActivity_ main = start(MainActivity_.class);
		GDialog offer = dialogTitled("强制升级提示");
		// The release is withdrawn before 升级, so its file is gone (404).
		server.setRelease(null, 0, null, null);
		offer.getRightBtn().performClick();
		// The 404 reaches the app asynchronously, so the wait keys on the error text rather than
		// on any dialog.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GDialog && "版本更新下载出错，即将退出下载".equals(
				((GDialog) ShadowDialog.getLatestDialog()).getMessageTv().getText().toString()));
		GDialog error = (GDialog) ShadowDialog.getLatestDialog();
		assertEquals("我知道了", error.getSingleBtn().getText().toString());
		error.getSingleBtn().performClick();
		assertTrue(main.isFinishing());
		// A forced update that cannot be downloaded also kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The killed pid is recorded statically, so it is cleared to keep later tests from seeing
		// this kill.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void backgroundDownloadFailingAfterHomeClosedShowsNoDialog() throws Exception {
		server.setRelease("9.4.0", 0, "", apk(100));
		ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
		GDialog offer = dialogTitled("升级提示");
		// All startup requests come back first, so only the download is still in flight when home
		// is destroyed.
		idleUntilRequestsReturn();
		// The release is withdrawn before 升级, so its file is gone (404).
		server.setRelease(null, 0, null, null);
		offer.getRightBtn().performClick();
		GDialog progress = (GDialog) ShadowDialog.getLatestDialog();
		progress.getRightBtn().performClick();
		// Home is left while the download goes on; its failure comes after.
		home.pause().stop().destroy();
		// The controller still hands out the destroyed activity, and its system service finds the
		// same notification.
		NotificationManager nm = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> "下载失败".equals(String.valueOf(shadowOf(nm).getNotification(325535).extras.getCharSequence(Notification.EXTRA_TEXT))));
		// The failure shows up only in the notification text. The progress dialog stays the
		// newest, so no error dialog was opened on the closed screen.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void connectivityChangeIsStoredAndPosted() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkEvents events = new NetworkEvents();
		// The listener is unregistered in finally, so a failed assertion cannot leave it hearing
		// later tests' events.
		EventBus.getDefault().register(events);
		try {
			// Wi-Fi connects, the network goes away (null), then Wi-Fi comes back.
			for (NetworkInfo.State state : Arrays.asList(NetworkInfo.State.CONNECTING, NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED, null, NetworkInfo.State.CONNECTED)) {
				// A null state stands for no network at all; otherwise a Wi-Fi NetworkInfo is made
				// whose detailed state has the same name.
				NetworkInfo wifi = state == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state);
				shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
				shadowOf(cm).setActiveNetworkInfo(wifi);
				app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				// The stored state name follows each broadcast; with no network it is stored as
				// "", so the wait compares against that.
				idleUntil(() -> (state == null ? "" : state.name()).equals(NetWork.getOldNetWorkStateName(app)));
			}
		} finally {
			EventBus.getDefault().unregister(events);
		}
		// Posted for the first state, for CONNECTING -> CONNECTED, for the loss and for the return;
		// not for CONNECTED again.
		assertEquals(4, events.list.size());
		// CONNECTING already counts as valid but not yet as Wi-Fi.
		assertTrue(events.list.get(0).isValid());
		assertFalse(events.list.get(0).isWifi());
		assertTrue(events.list.get(1).isValid());
		assertTrue(events.list.get(1).isWifi());
		assertFalse(events.list.get(2).isValid());
		assertFalse(events.list.get(2).isWifi());
		assertTrue(events.list.get(3).isValid());
		assertTrue(events.list.get(3).isWifi());
	}

	@Test
	public void meTabFillsInMissingUserDataQuietly() {
		Store.User user = newUser("13911000301", "pass301");
		login("13911000301", "pass301");
		// These values change only on the server, after login, so the screen can show them only by
		// fetching them again.
		synchronized (server.store) {
			user.nick_name = "后台昵称301";
			user.motto = "座右铭301";
		}
		// The login is cached without its user data.
		UserUtil.getUserInfo().setData(null);

		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.meTab);
		idleUntil(() -> main.findViewById(R.id.tvNicName) != null && "后台昵称301".equals(text(main, R.id.tvNicName)));
		assertEquals("座右铭301", text(main, R.id.tvDesc));
		// The fetched data is also written back into the cached login.
		assertEquals("后台昵称301", UserUtil.getUserInfo().getData().getNick_name());
	}

	/** The newest dialog once it has the given title. */
	private static GDialog dialogTitled(String title) {
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Older dialogs and hidden ones are skipped, so a dialog that has just been replaced
			// is not returned.
			return d instanceof GDialog && d.isShowing() && title.equals(((GDialog) d).getTitleTv().getText().toString());
		});
		return (GDialog) ShadowDialog.getLatestDialog();
	}

	/** The next started activity that installs an apk. */
	private static Intent nextInstall(Application app) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent i;
			// Each started activity is consumed as it is looked at, so intents that are not
			// installs are dropped on the way.
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(i.getAction()) && APK_TYPE.equals(i.getType())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static byte[] apk(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) i;
		}
		return b;
	}

	/**
	 * EventBus hands each NetWorkStateEvent post to the public onEvent method by its parameter
	 * type.
	 */
	public static class NetworkEvents {
		final List<NetWorkStateEvent> list = new ArrayList<>();

		public void onEvent(NetWorkStateEvent event) {
			list.add(event);
		}
	}
}
