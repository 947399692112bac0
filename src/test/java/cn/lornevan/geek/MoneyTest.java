/*
 * Robolectric tests of the money flows. A boss pays a booking through PayActivity and the Alipay
 * SDK, with AlipayForTests switching the SDK's answer between unpaid and paid. A geek submits the
 * work and the boss confirms it, which settles the escrow bill. The bill list is paged by a
 * pull-up drag, and the Alipay account is bound and changed; both forms also check their input.
 * Some steps call the server's HTTP API directly through call and post, acting as another client
 * or as Alipay's notify callback. Store objects are read only under synchronized (server.store).
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayForTests;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.Store;
import cn.lornevan.geek.appui.activity.AlipayActivity;
import cn.lornevan.geek.appui.activity.AlipayActivity_;
import cn.lornevan.geek.appui.activity.BillDetailActivity_;
import cn.lornevan.geek.appui.activity.DemendDetailActivity;
import cn.lornevan.geek.appui.activity.DemendDetailActivity_;
import cn.lornevan.geek.appui.activity.DemendDetailForBossActivity;
import cn.lornevan.geek.appui.activity.DemendDetailForBossActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.MyBillActivity_;
import cn.lornevan.geek.appui.activity.PayActivity;
import cn.lornevan.geek.appui.activity.PayActivity_;
import cn.lornevan.geek.bean.PayOrderInfoBean;
import cn.lornevan.geek.pay.alipay.Alipay;
import cn.lornevan.geek.util.GDialog;

/** Pay a booking with Alipay, the geek submits the work and the boss confirms it, bills, the Alipay account. */
public class MoneyTest extends AppTest {
	/**
	 * One password for every user these tests create.
	 */
	private static final String PASSWORD = "pw1234";

	@After
	public void alipayUnpaidAgain() {
		AlipayForTests.setPaid(false);
	}

	/**
	 * Returns the owner's bills in store order, copied into a new list while the store is locked.
	 */
	private static List<Store.Bill> bills(Store.User owner) {
		List<Store.Bill> out = new ArrayList<>();
		synchronized (server.store) {
			for (Store.Bill bill : server.store.bills) {
				if (bill.user_id.equals(owner.id)) {
					out.add(bill);
				}
			}
		}
		return out;
	}

	/** A call to the replacement's API over HTTP, as another client would make it; it must succeed. */
	private static JsonObject post(String path, String... params) throws IOException {
		// Status 1 is the API's success; on failure the whole response is the assertion message.
		JsonObject res = call(path, params);
		assertEquals(res.toString(), 1, res.get("status").getAsInt());
		return res;
	}

	private static JsonObject call(String path, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		// params alternate name and value, and only values are URL-encoded. For example ("a", "1",
		// "b", "x y") gives a=1&b=x+y. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws an IOException here for an HTTP error status, so a normal
		// return means the body is JSON whose status field tells the outcome.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** submitBtn, then 确认支付 in the confirm dialog that the account/pay answer brings. */
	private static void submitAndConfirm(PayActivity_ pay) {
		click(pay, R.id.submitBtn);
		// The confirm dialog appears only after the account/pay answer, so the wait looks for a
		// showing GDialog.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GDialog && ShadowDialog.getLatestDialog().isShowing());
		GDialog dialog = (GDialog) ShadowDialog.getLatestDialog();
		assertEquals("请确认绑定订单信息", dialog.getTitleTv().getText().toString());
		// 1500元 because the test sets 3 days and a total of 1500 before each submit.
		assertEquals("1500元", ((TextView) dialog.findViewById(R.id.totalFeeTv)).getText().toString());
		dialog.getRightBtn().performClick();
	}

	@Test
	public void bossPaysABookingWithAlipay() {
		Store.User geek = userWithProfile("13914000001", PASSWORD, "极客01");
		Store.User boss = userWithProfile("13914000011", PASSWORD, "老板11");
		Store.Bespeak b = booking(boss, geek, "paying", "商城小程序", "做一个商城", LocalDate.now().plusDays(5));
		login("13914000011", PASSWORD);
		MainActivity_ main = start(MainActivity_.class);
		DemendDetailForBossActivity.launch(main, b.id);
		DemendDetailForBossActivity_ detail = next(main);
		idleUntil(() -> detail.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		// layDementState4 holds the pay button of a paying booking.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layDementState4).getVisibility());

		click(detail, R.id.btnDoPay);
		PayActivity_ pay = next(detail);
		// The pay form is prefilled from the booking: order id, daily pay, days, start date and
		// total.
		assertEquals(b.order_id, text(pay, R.id.orderNoTv));
		assertEquals("￥500.00/天", text(pay, R.id.dayPayTv));
		assertEquals("2", text(pay, R.id.dayCountEt));
		assertEquals(b.start_date, text(pay, R.id.startDateEt));
		assertEquals("1000.00", text(pay, R.id.totalFeeEt));
		// The edited days and total reach the server even when the payment fails, as the checks on
		// b.days and b.amount below show.
		type(pay, R.id.dayCountEt, "3");
		type(pay, R.id.totalFeeEt, "1500");

		// As for a user: the stand-in answers unpaid, the screen stays and nothing is paid.
		submitAndConfirm(pay);
		// The wait ends when the SDK's result line appears in the log under the empty tag.
		idleUntil(() -> ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.equals("resultStatus=6001")));
		assertFalse(pay.isFinishing());
		synchronized (server.store) {
			assertEquals("paying", b.status);
			assertEquals(3, b.days);
			assertEquals("1500.00", b.amount);
			assertEquals("unpaid", server.store.order(b.order_id).status);
		}
		// An unpaid attempt creates no bill.
		assertTrue(bills(boss).isEmpty());

		// The same screen submits again, and this time the SDK answers paid.
		AlipayForTests.setPaid(true);
		submitAndConfirm(pay);
		idleUntil(pay::isFinishing);
		assertEquals("支付成功", toast());
		idleUntil(() -> "已支付,工作进行中".equals(text(detail, R.id.tvOrderBillState)));
		assertEquals(View.GONE, detail.findViewById(R.id.layDementState4).getVisibility());
		synchronized (server.store) {
			assertEquals("working", b.status);
			assertEquals("paid", server.store.order(b.order_id).status);
		}
		// Each side gets one bill for the order. The boss's is -1500.00 with receiver "0" and
		// status "1"; the geek's is +1500.00 with receiver "1" and status "2", which turns to "1"
		// once the boss confirms the work.
		Store.Bill paid = bills(boss).get(0), escrow = bills(geek).get(0);
		assertEquals(Arrays.asList("-1500.00", "0", "1", b.order_id), Arrays.asList(paid.amount, paid.receiver_id, paid.status, paid.order_id));
		assertEquals(Arrays.asList("+1500.00", "1", "2", b.order_id), Arrays.asList(escrow.amount, escrow.receiver_id, escrow.status, escrow.order_id));
	}

	@Test
	public void geekSubmitsTheWorkAndBossConfirmsIt() throws Exception {
		Store.User geek = userWithProfile("13914000002", PASSWORD, "极客02");
		Store.User boss = userWithProfile("13914000012", PASSWORD, "老板12");
		// Two days from three days ago: over. Paid as the boss's client and Alipay's server would.
		Store.Bespeak b = booking(boss, geek, "paying", "商城小程序", "做一个商城", LocalDate.now().minusDays(3));
		// Logs the boss in over HTTP to get a token without touching the app's session.
		String token = post("user/login", "username", "13914000012", "password", PASSWORD).get("user_token").getAsString();
		JsonObject order = post("account/pay", "user_token", token, "order_id", b.order_id, "order_amount", "1000",
				"bespeak_days", "2", "start_date", b.start_date).getAsJsonObject("data");
		// out_trade_no and total_fee from the account/pay answer are what the notify calls must
		// echo back.
		String trade = order.get("out_trade_no").getAsString(), fee = order.get("total_fee").getAsString();
		// A notice without Alipay's key is refused and pays nothing.
		assertEquals(0, call("account/notify", "out_trade_no", trade, "trade_status", "TRADE_SUCCESS", "total_fee", fee).get("status").getAsInt());
		synchronized (server.store) {
			assertEquals("unpaid", server.store.order(b.order_id).status);
		}
		// With server.notifyKey() the notify is accepted, the order becomes paid and the bills are
		// written.
		post("account/notify", "out_trade_no", trade, "trade_status", "TRADE_SUCCESS", "total_fee", fee, "notify_key", server.notifyKey());
		Store.Bill escrow = bills(geek).get(0);

		login("13914000002", PASSWORD);
		MainActivity_ main = start(MainActivity_.class);
		DemendDetailActivity.launch(main, b.id);
		DemendDetailActivity_ work = next(main);
		idleUntil(() -> work.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		assertEquals("提交工作确认", text(work, R.id.tvOrderBillState));
		assertEquals(View.VISIBLE, work.findViewById(R.id.layDementState1).getVisibility());
		click(work, R.id.btnSubmitWork);
		idleUntil(() -> "等待对方确认".equals(text(work, R.id.tvOrderBillState)));
		assertEquals("已提交工作确认", toast());
		assertEquals(View.GONE, work.findViewById(R.id.layDementState1).getVisibility());
		synchronized (server.store) {
			// Submitting moves the booking to confirm but leaves the geek's bill at "2".
			assertEquals("confirm", b.status);
			assertEquals("2", escrow.status);
		}

		// Clears the app's session so the second login runs as the boss.
		logoutForNextTest(); // the boss takes over the phone
		login("13914000012", PASSWORD);
		MainActivity_ bossMain = start(MainActivity_.class);
		DemendDetailForBossActivity.launch(bossMain, b.id);
		DemendDetailForBossActivity_ confirm = next(bossMain);
		idleUntil(() -> confirm.findViewById(R.id.layRoot).getVisibility() == View.VISIBLE);
		assertEquals("需要工作确认", text(confirm, R.id.tvOrderBillState));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.layDementState3).getVisibility());
		click(confirm, R.id.btnConfirmWorkAndPay);
		idleUntil(() -> "工作已确认".equals(text(confirm, R.id.tvOrderBillState)));
		assertEquals("已确认工作并付款", toast());
		assertEquals(View.GONE, confirm.findViewById(R.id.layDementState3).getVisibility());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.layDementState2).getVisibility());
		synchronized (server.store) {
			// Confirming finishes the booking and sets the geek's bill to "1".
			assertEquals("done", b.status);
			assertEquals("1", escrow.status);
		}
	}

	/** Drags the bill list up from its end, as a finger would, past the footer. */
	private static void pullUp(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Selects the last row and waits until it is on screen, so the drag starts from the end of
		// the list.
		list.setSelection(list.getAdapter().getCount() - 1);
		idleUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		View layout = screen.findViewById(R.id.flingLayout);
		// Drags flingLayout up by 5 × 40 dp converted to pixels, for example -200 px at density
		// 1.0 or -400 px at density 2.0; a negative distance means upward.
		drag(layout, -5 * 40 * layout.getResources().getDisplayMetrics().density, 5);
	}

	@Test
	public void billsShowTheBalancePageByPageAndADetail() {
		Store.User u = userWithProfile("13914000003", PASSWORD, "极客03");
		synchronized (server.store) {
			// Twelve bills: i = 1 to 11 are incomes of +100.00 to +1100.00 with receiver "1",
			// summing to 100 × 66 = 6600.00; i = 12 is one -50.00 expense with receiver "0".
			for (int i = 1; i <= 12; i++) {
				Store.Bill bill = new Store.Bill();
				bill.id = server.store.nextId();
				bill.user_id = u.id;
				bill.order_id = "G91400" + i;
				bill.receiver_id = i < 12 ? "1" : "0";
				bill.amount = i < 12 ? "+" + i + "00.00" : "-50.00";
				bill.subject = i < 12 ? "老板预约您" + i + "天" : "预约极客1天";
				bill.status = "1";
				// The time rises with i, so bill 12 is the newest and comes first in the list.
				bill.created_at = String.format("2024-01-%02d 10:00", i);
				server.store.bills.add(bill);
			}
		}
		login("13914000003", PASSWORD);
		MainActivity_ main = meTab();
		click(main, R.id.layMeBill);
		MyBillActivity_ screen = next(main);
		idleUntil(() -> screen.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
		assertEquals("6600.00/11笔", text(screen, R.id.tvIncome));
		assertEquals("50.00/1笔", text(screen, R.id.tvOutCome));
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The first page holds 10 bills.
		assertEquals(10, list.getAdapter().getCount());

		pullUp(screen);
		idleUntil(() -> list.getAdapter().getCount() == 12);
		// The second pull finds nothing more, so the count stays at 12 and the screen toasts that
		// there is no more data.
		pullUp(screen);
		idleUntil(() -> "没有更多的数据".equals(toast()));
		assertEquals(12, list.getAdapter().getCount());

		// Row 0 is bill 12, the newest, and status "1" shows as 支付完成.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("-50.00", ((TextView) row.findViewById(R.id.tvBillSum)).getText().toString());
		assertEquals("支付完成", ((TextView) row.findViewById(R.id.tvBillState)).getText().toString());
		row.performClick();
		BillDetailActivity_ detail = next(screen);
		assertEquals("-50.00", text(detail, R.id.sumTv));
		assertEquals("G9140012", text(detail, R.id.orderNoTV));
		assertEquals("预约极客1天", text(detail, R.id.nameTV));
		assertEquals("2024-01-12 10:00", text(detail, R.id.timeTV));
		assertEquals("支付完成", text(detail, R.id.stateTV));
	}

	/** Through its confirm dialog; waits until the form closes. */
	private static void saveAlipay(AlipayActivity_ form, String account, String name) {
		type(form, R.id.etAlipayAccount, account);
		type(form, R.id.etAlipayName, name);
		click(form, R.id.btnAlipaySure);
		// The confirm dialog is shown at once on the tap, so there is no wait before it is read.
		GDialog dialog = (GDialog) ShadowDialog.getLatestDialog();
		assertEquals("请确认绑定支付宝信息", dialog.getTitleTv().getText().toString());
		dialog.getRightBtn().performClick();
		idleUntil(form::isFinishing);
		assertEquals("支付宝账号已保存", toast());
	}

	@Test
	public void bindAndChangeTheAlipayAccount() {
		Store.User u = userWithProfile("13914000004", PASSWORD, "极客04");
		login("13914000004", PASSWORD);
		MainActivity_ main = meTab();
		click(main, R.id.layMeBill);
		MyBillActivity_ screen = next(main);
		// While no account is bound, the red point and the hint are shown.
		idleUntil(() -> screen.findViewById(R.id.redPoint).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvPayNumHint).getVisibility());

		click(screen, R.id.layMeAlipay);
		AlipayActivity_ form = next(screen);
		assertEquals("", text(form, R.id.etAlipayAccount));
		saveAlipay(form, "u04@example.com", "王零四");
		assertEquals("我的支付宝账号：u04@example.com", text(screen, R.id.tvPayNum));
		// After binding, the red point is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.redPoint).getVisibility());

		click(screen, R.id.layMeAlipay);
		AlipayActivity_ again = next(screen);
		// Reopening the form prefills both fields from the saved account.
		assertEquals("u04@example.com", text(again, R.id.etAlipayAccount));
		assertEquals("王零四", text(again, R.id.etAlipayName));
		saveAlipay(again, "13914000004", "王零四");
		assertEquals("我的支付宝账号：13914000004", text(screen, R.id.tvPayNum));
		synchronized (server.store) {
			assertEquals("13914000004", u.alipay_account);
			assertEquals("王零四", u.alipay_name);
		}
	}

	/** An '&' in a demand's title stays inside its value in the order string that is signed. */
	@Test
	public void anAmpersandStaysInsideItsValueInTheOrderString() {
		// Gson fills only subject and body; every other field keeps its default.
		PayOrderInfoBean bean = new Gson().fromJson("{\"subject\":\"预约A&B\",\"body\":\"商城&后台\"}", PayOrderInfoBean.class);
		// The Alipay object is only used to build the order string, so it is given null.
		String info = new Alipay(null).getOrderInfo(bean);
		// Each value is written as key="value" between & separators, so a value's own & must stay
		// inside its quotes. The string itself is the failure message.
		assertTrue(info, info.contains("&body=\"商城&后台\"&") && info.contains("&subject=\"预约A&B\"&"));
	}

	@Test
	public void payAndAlipayFormsCheckTheirInput() {
		Store.User geek = userWithProfile("13914000005", PASSWORD, "极客05");
		Store.User boss = userWithProfile("13914000015", PASSWORD, "老板15");
		Store.Bespeak b = booking(boss, geek, "paying", "商城小程序", "做一个商城", LocalDate.now().plusDays(5));
		login("13914000015", PASSWORD);
		MainActivity_ main = start(MainActivity_.class);

		// Starts the pay form directly with the booking's values, without going through the detail
		// screen.
		PayActivity.launch(main, b.order_id, "500", "2", b.start_date, "1000.00", "极客05");
		PayActivity_ pay = next(main);
		// An empty day count is refused with a toast before any request is sent.
		type(pay, R.id.dayCountEt, "");
		click(pay, R.id.submitBtn);
		assertEquals("请填写预约天数", toast());

		// null means the form opens with no account to edit.
		AlipayActivity.launch(main, null);
		AlipayActivity_ form = next(main);
		type(form, R.id.etAlipayAccount, "u05@example.com");
		click(form, R.id.btnAlipaySure);
		assertEquals("请输入您的真实姓名", toast());

		// Gives queued work time to run, then checks that neither refused form showed a dialog,
		// closed, paid or saved an account.
		idleUntil(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(pay.isFinishing());
		assertFalse(form.isFinishing());
		synchronized (server.store) {
			for (Store.Payment p : server.store.payments) {
				assertFalse(b.order_id.equals(p.order_id));
			}
			assertNull(boss.alipay_account);
		}
	}
}
