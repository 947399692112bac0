/*
 * Tests the geek homepage flows. Sharing a geek's page to QQ and WeChat Moments is checked through
 * the static fields Tencent.lastShareParams and WXAPIFactory.lastSentReq, which are reset to null
 * before a share and read after it. Creating a geek profile goes through the hub screen and its
 * four editors, then checks the record in server.store and the screens that show it. Popups are
 * reached through the application's latest PopupWindow, and dialogs through ShadowDialog. Each
 * editor returns to the hub, and a hub status label changes only when its editor accepts the
 * input.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.lornevan.geek.appui.activity.EditGeekAbilityActivity_;
import cn.lornevan.geek.appui.activity.EditGeekInfoActivity_;
import cn.lornevan.geek.appui.activity.EditGeekJobInfoActivity;
import cn.lornevan.geek.appui.activity.EditGeekJobInfoActivity_;
import cn.lornevan.geek.appui.activity.EditGeekTecActivity_;
import cn.lornevan.geek.appui.activity.EditGeekZuoPinActivity_;
import cn.lornevan.geek.appui.activity.GeekInfoActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.ShareActivity_;
import cn.lornevan.geek.bean.JobInfoBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.lib.view.wheel.WheelView;

/** Share a geek; become a geek and edit the geek homepage, with the editors' input checks. */
public class GeekHomepageTest extends AppTest {

	/** The popup the screen showed last (SharePanel, ExperiencePopupWindow). */
	private static View popup() {
		// Fails the test when no popup has been shown, instead of going on with null.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(p);
		return p.getContentView();
	}

	/** Taps the cell of a selection grid that shows the label. */
	private static void pick(GridView grid, String label) {
		// Waits until the adapter exists and every item has a laid-out child, because the search
		// below scans children only. A label found in no cell fails the test with its name.
		idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i);
			// contentEquals compares character content, so it matches whether the cell holds a
			// String or styled text.
			if (label.contentEquals(cell.getText())) {
				cell.performClick();
				return;
			}
		}
		throw new AssertionError("no cell " + label);
	}

	@Test
	public void shareAGeekToQQAndWeChatMoments() {
		waitForDictionaries();
		String geekId;
		synchronized (server.store) {
			// The geek with this mobile number is expected to be present in the store before the
			// test adds anything.
			geekId = server.store.userByMobile("13800000001").id;
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GeekInfoActivity_.class)
				.putExtra("geekId", geekId).putExtra("nickName", "老王");
		GeekInfoActivity_ geek = Robolectric.buildActivity(GeekInfoActivity_.class, open).setup().get();
		// The share button becoming visible is used as the sign that the geek has loaded.
		idleUntil(() -> geek.findViewById(R.id.shareBtn).getVisibility() == View.VISIBLE);
		// The expected share link is built from the geek.host system property and the geek's id.
		String link = "https://" + System.getProperty("geek.host") + "/geek/" + geekId;
		String text = "聊约极客邦开发大牛，快速解决产品问题";

		// Clearing the recorded parameters first means a value left over from an earlier share
		// cannot make the assertions pass.
		Tencent.lastShareParams = null;
		click(geek, R.id.shareBtn);
		popup().findViewById(R.id.qqBtn).performClick();
		ShareActivity_ qq = next(geek);
		assertEquals("分享到QQ", text(qq, R.id.titleTv));
		assertEquals(text, text(qq, R.id.contentTv));
		click(qq, R.id.confirmBtn);
		Bundle p = Tencent.lastShareParams;
		assertNotNull(p);
		assertEquals(geek.getString(R.string.app_name), p.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(text, p.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals(link, p.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		File thumb = new File(Config.getRootDirImages() + "geek_thumb.png");
		// QQ receives the path of a local thumbnail file under the images root.
		assertEquals(thumb.getPath(), p.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
		// The file may still be written after the share call returns, so its content is awaited
		// rather than checked at once.
		idleUntil(() -> thumb.length() > 0);

		// Cleared for the same reason as the QQ parameters above.
		WXAPIFactory.lastSentReq = null;
		click(geek, R.id.shareBtn);
		popup().findViewById(R.id.circleBtn).performClick();
		ShareActivity_ wx = next(geek);
		assertEquals("分享到微信朋友圈", text(wx, R.id.titleTv));
		click(wx, R.id.confirmBtn);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReq;
		assertNotNull(req);
		// WXSceneTimeline is the Moments scene, as opposed to a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// Moments without a title take the description as the title.
		assertEquals(text, req.message.title);
		assertEquals(text, req.message.description);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		byte[] png = req.message.thumbData;
		// The thumbnail bytes must look like a PNG: bytes 1 to 3 of the PNG signature are the
		// letters P, N and G.
		assertTrue(png != null && png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
	}

	@Test
	public void becomeAGeekThenTheHomepageListAndMeTabShowIt() {
		waitForDictionaries();
		Store.User user = withProfile(newUser("13910100001", "123456"), "极客十号", "十号", "10010");
		login("13910100001", "123456");
		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.meTab);
		// While the user has no geek profile, the Me tab's entry reads 成为极客. The view may not be
		// inflated yet, so it is null-checked before its text is read.
		idleUntil(() -> main.findViewById(R.id.toGeekTv) != null && "成为极客".equals(text(main, R.id.toGeekTv)));
		click(main, R.id.layMeToGeek);
		EditGeekInfoActivity_ hub = next(main);

		// Job info: daily wage, the experience wheel, the free-time grid.
		click(hub, R.id.jobInfoLayout);
		EditGeekJobInfoActivity_ job = next(hub);
		type(job, R.id.dailyWageEt, "650");
		click(job, R.id.experienceTv);
		View wheelPopup = popup();
		((WheelView) wheelPopup.findViewById(R.id.wheelView)).setCurrentItem(2);
		wheelPopup.findViewById(R.id.confirmBtn).performClick();
		assertEquals("3-5年", text(job, R.id.experienceTv));
		// Both cells are tapped to select both, and they are expected to be stored as free-time
		// keys 1 and 3.
		pick((GridView) job.findViewById(R.id.gridView), "工作日");
		pick((GridView) job.findViewById(R.id.gridView), "周末");
		click(job, R.id.rightTextBtn);
		assertTrue(job.isFinishing());
		assertEquals("已填写", text(hub, R.id.jobInfoTv));

		// Technology: languages and focus.
		click(hub, R.id.tecLayout);
		EditGeekTecActivity_ tec = next(hub);
		pick((GridView) tec.findViewById(R.id.gridView), "Java");
		pick((GridView) tec.findViewById(R.id.gridView), "Python");
		pick((GridView) tec.findViewById(R.id.typeGridView), "Android应用");
		click(tec, R.id.rightTextBtn);
		assertTrue(tec.isFinishing());
		// The hub summarises the technology step by counting the chosen languages: two picks give
		// 2个技术语言.
		assertEquals("2个技术语言", text(hub, R.id.tecTv));

		click(hub, R.id.abilityLayout);
		EditGeekAbilityActivity_ ability = next(hub);
		type(ability, R.id.abilityEt, "安卓开发八年");
		click(ability, R.id.rightTextBtn);
		assertEquals("已填写", text(hub, R.id.abilityTv));

		click(hub, R.id.zuoPinLayout);
		EditGeekZuoPinActivity_ work = next(hub);
		type(work, R.id.titleEt, "记账本");
		type(work, R.id.linkEt, "http://example.com/app");
		type(work, R.id.descEt, "一款记账应用");
		pick((GridView) work.findViewById(R.id.typeGridView), "Android应用");
		click(work, R.id.rightTextBtn);
		assertEquals("已填写", text(hub, R.id.zuoPinTv));

		click(hub, R.id.submitBtn);
		// Submitting asks for confirmation, and leftBtn confirms.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.leftBtn).performClick();
		// The hub closing is the sign that the server accepted the profile.
		idleUntil(hub::isFinishing);
		assertEquals("极客主页创建成功", toast());
		synchronized (server.store) {
			Store.Geek g = user.geek;
			assertNotNull(g);
			assertEquals("650", g.daily_pay);
			assertEquals("3", g.technical_experience);
			// Per these asserts, Java and Python become language keys 1 and 3, and Android应用
			// becomes key 2 both as focus and as work type.
			assertEquals(Arrays.asList("1", "3"), g.free_time);
			assertEquals(Arrays.asList("1", "3"), g.technical_language);
			assertEquals(Arrays.asList("2"), g.focus_on);
			assertEquals("安卓开发八年", g.self_desc);
			assertEquals("记账本", g.work_title);
			assertEquals("http://example.com/app", g.work_url);
			assertEquals("一款记账应用", g.work_desc);
			assertEquals("2", g.work_type);
		}

		// The own homepage opens from geek/info, with 现在编辑.
		GeekInfoActivity_ home = next(hub);
		// 现在编辑 on the booking button marks the viewer's own homepage.
		idleUntil(() -> "现在编辑".contentEquals(((TextView) home.findViewById(R.id.yuueBtn)).getText()));
		// The fee line puts the stored daily pay into the form ￥650/天.
		assertEquals("兼职费用：￥650/天", text(home, R.id.feeTv));
		assertEquals("记账本", text(home, R.id.zuoPinNameTv));

		// geek/list on the Found tab lists the new geek; the Me tab offers 极客主页.
		MainActivity_ again = start(MainActivity_.class);
		ListView list = (ListView) again.findViewById(R.id.listView);
		idleUntil(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if ("极客十号".contentEquals(((TextView) row.findViewById(R.id.nameTv)).getText())) {
					return true;
				}
			}
			return false;
		});
		click(again, R.id.meTab);
		// Once the geek profile exists, the Me tab's entry reads 极客主页 instead.
		idleUntil(() -> "极客主页".equals(text(again, R.id.toGeekTv)));
		click(again, R.id.layMeToGeek);
		Intent own = shadowOf(again).getNextStartedActivity();
		assertEquals(GeekInfoActivity_.class.getName(), own.getComponent().getClassName());
		// Opening it starts the homepage with the user's own id as geekId.
		assertEquals(user.id, own.getStringExtra("geekId"));
	}

	@Test
	public void editorsRefuseMissingInputAndSendNothing() {
		waitForDictionaries();
		Store.User user = newUser("13910100002", "123456");
		login("13910100002", "123456");
		EditGeekInfoActivity_ hub = start(EditGeekInfoActivity_.class);
		// The hub's labels are captured before any editor runs, so the test can show afterwards
		// that refused input changed none of them.
		String jobLabel = text(hub, R.id.jobInfoTv), tecLabel = text(hub, R.id.tecTv), abilityLabel = text(hub, R.id.abilityTv);

		click(hub, R.id.jobInfoLayout);
		EditGeekJobInfoActivity_ job = next(hub);
		// With no wage typed, saving is refused with a toast and the editor stays open.
		click(job, R.id.rightTextBtn);
		assertEquals("请输入日薪", toast());
		assertFalse(job.isFinishing());

		click(hub, R.id.tecLayout);
		EditGeekTecActivity_ tec = next(hub);
		// The grid is awaited so that the refusal is about nothing being chosen, not about data
		// that had not yet loaded.
		idleUntil(() -> ((GridView) tec.findViewById(R.id.gridView)).getAdapter() != null);
		click(tec, R.id.rightTextBtn);
		assertEquals("请选择技术语言！", toast());
		assertFalse(tec.isFinishing());

		click(hub, R.id.abilityLayout);
		EditGeekAbilityActivity_ ability = next(hub);
		// A skill text of spaces only is refused like an empty one.
		type(ability, R.id.abilityEt, "   ");
		click(ability, R.id.rightTextBtn);
		assertEquals("请填写您的技能优势!", toast());
		assertFalse(ability.isFinishing());

		// Runs the main looper so that anything the editors might send back to the hub is applied
		// before the labels are compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[]{jobLabel, tecLabel, abilityLabel},
				new String[]{text(hub, R.id.jobInfoTv), text(hub, R.id.tecTv), text(hub, R.id.abilityTv)});

		// Submitting with no job info: the server names the missing wage.
		click(hub, R.id.submitBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		// This message comes from the server's reply, so it is polled for. user.geek staying null
		// shows nothing was stored.
		idleUntil(() -> "请填写期望日薪".equals(toast()));
		synchronized (server.store) {
			assertNull(user.geek);
		}
	}

	@Test
	public void jobInfoSavesAnExperienceTheWheelDoesNotList() {
		waitForDictionaries();
		// No login is needed, since only the editor's local handling is exercised.
		EditGeekInfoActivity_ hub = start(EditGeekInfoActivity_.class);
		JobInfoBean given = new JobInfoBean();
		// The experience is a KVBean with only its value set. The editor must still show that
		// value and accept the entry.
		given.setExpierence(new KVBean());
		given.getExpierence().setValue("3-5年");
		// getTimes() already returns a list here, so a free time can be added without creating
		// one.
		given.getTimes().add(new KVBean());
		given.getTimes().get(0).setValue("工作日");
		// launch passes the bean to the editor, which opens prefilled from it.
		EditGeekJobInfoActivity.launch(hub, given);
		EditGeekJobInfoActivity_ job = next(hub);
		assertEquals("3-5年", text(job, R.id.experienceTv));
		type(job, R.id.dailyWageEt, "800");
		click(job, R.id.rightTextBtn);
		assertTrue(job.isFinishing());
		assertEquals("已填写", text(hub, R.id.jobInfoTv));
	}
}
