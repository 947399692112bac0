/*
 * Takes a booking through its life: the boss books a geek from their profile, the geek accepts or
 * rejects it, and the boss cancels an unpaid booking and books again. boss and geek build users
 * with a full profile, plus a demand or a geek profile; AppTest.booking seeds bookings directly in
 * a chosen state. The screens are driven as a user would: openRow taps a list row, and pickToday
 * confirms a date in the calendar popup. noticed and the store's bespeaks and orders confirm what
 * the server recorded. The server store lives across tests, so each test uses its own mobiles, and
 * every read or write of the store holds its lock.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.lornevan.geek.appui.activity.DemendDetailActivity_;
import cn.lornevan.geek.appui.activity.DemendDetailForBossActivity_;
import cn.lornevan.geek.appui.activity.EditYuyueInfoActivity;
import cn.lornevan.geek.appui.activity.EditYuyueInfoActivity_;
import cn.lornevan.geek.appui.activity.GeekInfoActivity;
import cn.lornevan.geek.appui.activity.GeekInfoActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.MyOrderFromActivity_;
import cn.lornevan.geek.appui.activity.MyOrderToActivity_;
import cn.lornevan.geek.bean.YuyueForBossBean;
import cn.lornevan.geek.bean.YuyueForGeekBean;
import cn.lornevan.geek.util.GDialog;

/** Book a geek, the geek accepts or rejects, the boss tracks a booking, the boss cancels and books again. */
public class BookingTest extends AppTest {
	/**
	 * One password for every user these tests create and log in.
	 */
	private static final String PASSWORD = "pw1234";

	private static Store.User boss(String mobile) {
		// The nick is 老板 followed by the mobile's last two digits, e.g. 13913000011 gives 老板11.
		// The demand title later becomes the booking's title.
		Store.User u = userWithProfile(mobile, PASSWORD, "老板" + mobile.substring(9));
		synchronized (server.store) {
			u.demand = new Store.Demand();
			u.demand.title = "商城小程序";
			u.demand.demand_desc = "做一个商城";
			u.demand.focus_on.add("2");
			u.demand.technical_language.add("1");
			u.demand.created_at = u.demand.updated_at = Store.now();
		}
		return u;
	}

	private static Store.User geek(String mobile) {
		Store.User u = userWithProfile(mobile, PASSWORD, "极客" + mobile.substring(9));
		synchronized (server.store) {
			// The geek profile has a daily pay of 500, the pay the booking form shows; its seq is
			// the numeric user id.
			u.geek = geekProfile("500", "2", "3", "1", "2", "Java后端", Long.parseLong(u.id));
		}
		return u;
	}

	private static boolean noticed(Store.User to, String bespeakId) {
		synchronized (server.store) {
			for (Store.Notice n : server.store.notices) {
				// A notice counts only if it is of type "3", goes to this user and has the bespeak
				// id exactly, role prefix included (e.g. "geek,12").
				if (to.id.equals(n.user_id) && "3".equals(n.type) && bespeakId.equals(n.bespeak_id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the row of a list screen that shows the given booking, as a tap on it would. */
	private static <T extends Activity> T openRow(Activity listScreen, String bespeakId) {
		ListView list = (ListView) listScreen.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object bean = list.getAdapter().getItem(i);
			// The two list screens hold different bean types, so the id is read from whichever one
			// the row holds.
			String id = bean instanceof YuyueForGeekBean ? ((YuyueForGeekBean) bean).getBespeak_id()
					: ((YuyueForBossBean) bean).getBespeak_id();
			if (bespeakId.equals(id)) {
				// A freshly built row carries the click handler that starts the detail screen;
				// next() then opens what it started.
				list.getAdapter().getView(i, null, list).performClick();
				return next(listScreen);
			}
		}
		throw new AssertionError("no row for " + bespeakId);
	}

	/** Picks today in the DateChoseView popup that the tap on timeTv opened, and confirms it. */
	private static void pickToday() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// The calendar's month pages are added asynchronously, so the wait comes before any
		// lookup.
		idleUntil(() -> ((ViewPager) content.findViewById(R.id.viewPager)).getChildCount() > 0);
		ViewPager pager = (ViewPager) content.findViewById(R.id.viewPager);
		String today = String.valueOf(LocalDate.now().getDayOfMonth());
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup grid = (ViewGroup) pager.getChildAt(i);
			// Only the page whose left edge equals the pager's scroll offset is on screen; the
			// neighbouring months' pages are skipped.
			if (grid.getLeft() != pager.getScrollX()) {
				continue; // another month's page
			}
			for (int j = 0; j < grid.getChildCount(); j++) {
				TextView day = (TextView) ((ViewGroup) grid.getChildAt(j)).getChildAt(0);
				// Hidden cells are skipped, so a day number in a hidden cell cannot be picked in
				// place of today.
				if (day.getVisibility() == View.VISIBLE && today.equals(day.getText().toString())) {
					day.performClick();
					// Today only becomes the form's start date once the popup is confirmed.
					content.findViewById(R.id.confirmBtn).performClick();
					return;
				}
			}
		}
		throw new AssertionError("today not shown");
	}

	@Test
	public void bookAGeekFromTheirProfile() {
		Store.User geek = geek("13913000001");
		Store.User boss = boss("13913000011");
		waitForDictionaries();
		login("13913000011", PASSWORD);
		MainActivity_ main = start(MainActivity_.class);

		// The profile is opened directly from home, rather than through the discovery list.
		GeekInfoActivity.launch(main, geek.id, geek.nick_name);
		GeekInfoActivity_ profile = next(main);
		// The book button becomes visible only after the geek's data has loaded.
		idleUntil(() -> profile.findViewById(R.id.yuueBtn).getVisibility() == View.VISIBLE);
		assertEquals("立即预约", text(profile, R.id.yuueBtn));
		click(profile, R.id.yuueBtn);
		EditYuyueInfoActivity_ form = next(profile);
		assertEquals("日薪：￥500天", text(form, R.id.dailyPayTv));
		type(form, R.id.dayCountEt, "3");
		// 3 days at the daily pay of 500 gives the 1500.00 total, with two decimals.
		assertEquals("总计：￥1500.00", text(form, R.id.totalTv));
		assertEquals(View.VISIBLE, form.findViewById(R.id.totalTv).getVisibility());
		click(form, R.id.timeTv);
		pickToday();
		LocalDate today = LocalDate.now();
		// The picked date is written as year年month月day日, without zero padding.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日", text(form, R.id.timeTv));

		click(form, R.id.submitBtn);
		// The confirmation dialog appears only after the submit request has returned.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GDialog);
		GDialog dialog = (GDialog) ShadowDialog.getLatestDialog();
		assertEquals("预约已发送，请等待对方回应", dialog.getMessageTv().getText().toString());
		Store.Bespeak made = null;
		synchronized (server.store) {
			// This boss is new, so the booking just sent is the only one with their id.
			for (Store.Bespeak b : server.store.bespeaks) {
				if (b.sender_id.equals(boss.id)) {
					made = b;
				}
			}
		}
		assertEquals(geek.id, made.receiver_id);
		assertEquals("send", made.status);
		assertEquals(3, made.days);
		assertEquals(today.toString(), made.start_date);
		assertEquals("1500.00", made.amount);
		assertEquals("商城小程序", made.title);
		// The geek is notified with the id prefixed by their role.
		assertTrue(noticed(geek, "geek," + made.id));

		// Dismissing the dialog closes the form and moves home to the message tab, showing the
		// conversation list instead of the found list.
		dialog.getSingleBtn().performClick();
		idleUntil(form::isFinishing);
		assertTrue(main.findViewById(R.id.conversationlist).isShown());
		assertFalse(main.findViewById(R.id.listView).isShown());
		assertTrue(main.findViewById(R.id.msgTab).isSelected());
		assertFalse(main.findViewById(R.id.foundTab).isSelected());
	}

	@Test
	public void geekAcceptsOneBookingAndRejectsAnother() {
		Store.User geek = geek("13913000002");
		Store.User boss = boss("13913000012");
		Store.Bespeak first = booking(boss, geek, "send", boss.demand.title, boss.demand.demand_desc, LocalDate.now().plusDays(5));
		// The second booking is made later and has no languages, so it is row 0 in the
		// newest-first list.
		Store.Bespeak second = booking(boss, geek, "send", boss.demand.title, boss.demand.demand_desc, LocalDate.now().plusDays(5));
		synchronized (server.store) {
			second.technical_language = new ArrayList<>();
		}
		login("13913000002", PASSWORD);

		MainActivity_ main = meTab();
		click(main, R.id.layMeOrderFrom);
		MyOrderFromActivity_ list = next(main);
		assertEquals("预约我的", ((TextView) list.findViewById(R.id.titleTv)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// Both rows load asynchronously before the list is read.
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("确认预约", ((TextView) row.findViewById(R.id.tvWorkState)).getText().toString());
		// The first booking's row, recycled for the second (newest, row 0) with no languages, shows no tags.
		View firstRow = rows.getAdapter().getView(1, null, rows);
		// The first booking's single language gives one tag, so the next check proves recycling
		// clears the old tags.
		assertEquals(1, ((ViewGroup) firstRow.findViewById(R.id.tagList)).getChildCount());
		assertSame(firstRow, rows.getAdapter().getView(0, firstRow, rows));
		assertEquals(0, ((ViewGroup) firstRow.findViewById(R.id.tagList)).getChildCount());

		DemendDetailActivity_ detail = openRow(list, first.id);
		idleUntil(() -> detail.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layDementState3).getVisibility());
		click(detail, R.id.btnMyAgree);
		// The state text changes only after the accept request returns.
		idleUntil(() -> "等待对方支付".equals(text(detail, R.id.tvOrderBillState)));
		assertEquals("我已接受", toast());
		assertEquals(View.GONE, detail.findViewById(R.id.layDementState3).getVisibility());
		synchronized (server.store) {
			assertEquals("paying", first.status);
			// Accepting sets the booking to paying and creates an unpaid order, whose id is stored
			// on the booking.
			assertNotEquals("", first.order_id);
			assertEquals("unpaid", server.store.order(first.order_id).status);
		}
		assertTrue(noticed(boss, "boss," + first.id));

		DemendDetailActivity_ other = openRow(list, second.id);
		idleUntil(() -> other.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		click(other, R.id.btnMyRefused);
		idleUntil(() -> "已拒绝".equals(text(other, R.id.tvOrderBillState)));
		assertEquals("我已拒绝", toast());
		assertEquals(View.GONE, other.findViewById(R.id.layDementState3).getVisibility());
		synchronized (server.store) {
			assertEquals("reject", second.status);
		}
		// The boss hears of the refusal under the "boss," prefix too.
		assertTrue(noticed(boss, "boss," + second.id));
	}

	@Test
	public void geekSeesACancelledBookingAsCancelled() {
		Store.User geek = geek("13913000005");
		Store.User boss = boss("13913000015");
		Store.Bespeak b = booking(boss, geek, "cancel", boss.demand.title, boss.demand.demand_desc, LocalDate.now().plusDays(5));
		login("13913000005", PASSWORD);

		// The detail screen is started from an intent carrying bespeak_id alone, as a notification
		// or link would start it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemendDetailActivity_.class).putExtra("bespeak_id", b.id);
		DemendDetailActivity_ detail = Robolectric.buildActivity(DemendDetailActivity_.class, intent).setup().get();
		idleUntil(() -> detail.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		assertEquals("工作已取消", text(detail, R.id.tvOrderBillState));
		assertEquals("您的工作已取消", text(detail, R.id.tvStateHint));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvStateHint).getVisibility());
	}

	@Test
	public void bossCancelsAnUnpaidBookingAndBooksAgain() throws ReflectiveOperationException {
		Store.User geek = geek("13913000003");
		Store.User boss = boss("13913000013");
		// A paying booking comes with its unpaid order, whose id is G followed by the booking id.
		Store.Bespeak b = booking(boss, geek, "paying", boss.demand.title, boss.demand.demand_desc, LocalDate.now().plusDays(5));
		// Booked later, someone without a geek profile: the row has no languages.
		booking(boss, userWithProfile("13913000023", PASSWORD, "新手23"), "send", boss.demand.title, boss.demand.demand_desc, LocalDate.now());
		login("13913000013", PASSWORD);

		MainActivity_ main = meTab();
		click(main, R.id.layMeOrderTo);
		MyOrderToActivity_ list = next(main);
		assertEquals("我预约的", ((TextView) list.findViewById(R.id.titleTv)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.listView);
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		// The geek's row (1), recycled for the other booking (0) with no languages and, from here, no days, shows neither.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("工作天数: 2天", ((TextView) row.findViewById(R.id.tvDay)).getText().toString());
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.tagList)).getChildCount());
		// days is a private field of the bean, so it is set by reflection to blank out row 0's day
		// count.
		Field days = YuyueForBossBean.class.getDeclaredField("days");
		days.setAccessible(true);
		days.set(rows.getAdapter().getItem(0), "");
		assertSame(row, rows.getAdapter().getView(0, row, rows));
		assertEquals("", ((TextView) row.findViewById(R.id.tvDay)).getText().toString());
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.tagList)).getChildCount());

		DemendDetailForBossActivity_ detail = openRow(list, b.id);
		idleUntil(() -> detail.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		assertEquals("等待支付", text(detail, R.id.tvOrderBillState));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layDementState4).getVisibility());
		click(detail, R.id.btnCancelPay);
		// The state text changes only after the cancel request returns.
		idleUntil(() -> "已取消".equals(text(detail, R.id.tvOrderBillState)));
		assertEquals("预约已取消", toast());
		assertEquals(View.GONE, detail.findViewById(R.id.layDementState4).getVisibility());
		// Once cancelled, the pay buttons give way to the panel that offers to book again.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layDementState2).getVisibility());
		synchronized (server.store) {
			assertEquals("cancel", b.status);
			// Cancelling also voids the order.
			assertEquals("void", server.store.order(b.order_id).status);
		}
		assertTrue(noticed(geek, "geek," + b.id));

		click(detail, R.id.btnAppointmentAgain);
		EditYuyueInfoActivity_ form = next(detail);
		// Booking again reopens the form for the same geek, passed as the geekId extra.
		assertEquals(geek.id, form.getIntent().getStringExtra("geekId"));
		assertEquals("日薪：￥500天", text(form, R.id.dailyPayTv));
	}

	@Test
	public void bookingFormNeedsDaysAndAStartDate() {
		Store.User geek = geek("13913000004");
		Store.User boss = boss("13913000014");
		login("13913000014", PASSWORD);
		MainActivity_ main = start(MainActivity_.class);
		EditYuyueInfoActivity.launch(main, geek.id, "500");
		EditYuyueInfoActivity_ form = next(main);

		// With both fields empty, the days are checked first.
		click(form, R.id.submitBtn);
		assertEquals("请填写预约天数", toast());
		type(form, R.id.dayCountEt, "2");
		click(form, R.id.submitBtn);
		assertEquals("请填写开始时间", toast());

		// Idling lets any request the form might have sent run to the end. The form stays open,
		// and the store holds no booking from this boss.
		idleUntil(() -> true);
		assertFalse(form.isFinishing());
		synchronized (server.store) {
			for (Store.Bespeak b : server.store.bespeaks) {
				assertNotEquals(boss.id, b.sender_id);
			}
		}
	}
}
