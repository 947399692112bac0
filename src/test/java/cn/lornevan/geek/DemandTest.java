/*
 * Drives the demand screens end to end against the in-process backend store. Each test logs a user
 * in through the shared AppTest helpers, then taps through the publish, description, type and
 * technology screens. It checks both the texts on screen and the user's demand record in
 * server.store. The record is only read inside synchronized (server.store), because the app's
 * requests change the same store. Dialogs and screen states arrive asynchronously, so they are
 * polled with idleUntil rather than read once.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.lornevan.geek.appui.activity.DemandDesActivity_;
import cn.lornevan.geek.appui.activity.DemandTecActivity_;
import cn.lornevan.geek.appui.activity.DemandTypeActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.appui.activity.MyDemandActivity_;
import cn.lornevan.geek.appui.activity.PublishDemandActivity_;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.UserUtil;

/** Publish a demand or edit it, view one's own demand. */
public class DemandTest extends AppTest {

	/** A logged-in user with a profile, so home does not send them to the profile screen. */
	private static Store.User loggedIn(Store.User me) {
		// The nick name is made unique by appending the user's id, and the profile is in place
		// before login.
		withProfile(me, "需求" + me.id, "张三", "12345");
		// The dictionaries are awaited before login so that picker grids and demand tags have
		// labels to show. The no-dictionaries test removes them again afterwards.
		waitForDictionaries();
		login(me.mobile, "pass12");
		return me;
	}

	/** Taps a cell of a picker's grid, as a finger would. */
	private static void pick(Activity picker, int position) {
		GridView grid = (GridView) picker.findViewById(R.id.appTypeGv);
		// The picker sets its adapter only once its data is there, so the grid is polled for it.
		// getView with a null convertView builds a fresh cell for the position, so the tap does
		// not depend on what is laid out.
		idleUntil(() -> grid.getAdapter() != null);
		grid.getAdapter().getView(position, null, grid).performClick();
	}

	/**
	 * Waits until the latest dialog is showing and the given view holds text starting with the
	 * given prefix, then returns that dialog. A prefix lets a caller give only the start of a long
	 * message, as the edit test does with the five-changes prompt.
	 */
	private static Dialog dialogWith(int id, String text) {
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null
					&& ((TextView) d.findViewById(id)).getText().toString().startsWith(text);
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void save(Activity subScreen) {
		// The title bar's right-hand button is the save action; an accepted entry closes the
		// sub-screen at once. descriptionWithoutTitleIsRefused checks the opposite case.
		click(subScreen, R.id.rightTextBtn);
		assertTrue(subScreen.isFinishing());
	}

	private static List<String> tags(MyDemandActivity_ my) {
		// Reads the demand screen's tag chips in child order. The tests expect focus labels first,
		// then language labels.
		ViewGroup tagview = (ViewGroup) my.findViewById(R.id.tagview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tagview.getChildCount(); i++) {
			out.add(((TextView) tagview.getChildAt(i)).getText().toString());
		}
		return out;
	}

	@Test
	public void publishDemandFromFoundTab() {
		Store.User me = loggedIn(newUser("13912120001", "pass12"));
		MainActivity_ main = start(MainActivity_.class);
		click(main, R.id.publishBtn);
		PublishDemandActivity_ pub = next(main);
		// The technology state reaching 必填 is taken as the sign that the publish screen has
		// loaded, so the description state is then read without waiting.
		idleUntil(() -> text(pub, R.id.tecStateTv).equals("必填"));
		assertEquals("必填", text(pub, R.id.descStateTv));

		click(pub, R.id.descLayout);
		DemandDesActivity_ des = next(pub);
		type(des, R.id.titleEt, "外卖小程序");
		type(des, R.id.contentEt, "做一个点外卖的小程序");
		// The counter puts the title's length over 15: 外卖小程序 has 5 characters, giving 5/15.
		assertEquals("5/15", text(des, R.id.countTv));
		save(des);
		assertEquals("已填写", text(pub, R.id.descStateTv));

		click(pub, R.id.typeLayout);
		DemandTypeActivity_ types = next(pub);
		pick(types, 1); // Android应用
		pick(types, 3); // 微信开发
		save(types);
		assertEquals("已选2个", text(pub, R.id.typeStateTv));

		click(pub, R.id.tecLayout);
		DemandTecActivity_ tecs = next(pub);
		pick(tecs, 0); // Java
		save(tecs);
		assertEquals("已选1个", text(pub, R.id.tecStateTv));

		click(pub, R.id.publishBtn);
		// A first publish shows the same monthly-changes prompt as an edit; leftBtn confirms it,
		// and only then does the success dialog appear.
		Dialog ask = dialogWith(R.id.msgTv, "每月您有5次机会修改需求，确定修改么？");
		ask.findViewById(R.id.leftBtn).performClick();
		Dialog done = dialogWith(R.id.messageTv, "需求发布成功");

		// The type cells at positions 1 and 3 are expected to be stored as keys 2 and 4. The
		// technology cell at position 0 is expected as key 1.
		synchronized (server.store) {
			assertEquals("外卖小程序", me.demand.title);
			assertEquals("做一个点外卖的小程序", me.demand.demand_desc);
			assertEquals(Arrays.asList("2", "4"), me.demand.focus_on);
			assertEquals(Arrays.asList("1"), me.demand.technical_language);
		}
		// The cached user info now reports has_demand as 1. The next test relies on that flag to
		// send the publish shortcut to the user's own demand.
		assertEquals(1, UserUtil.getUserInfo().getHas_demand());
		done.findViewById(R.id.singleBtn).performClick();
		assertTrue(pub.isFinishing());
		// Dismissing the success dialog closes the publish screen and starts the user's own demand
		// screen.
		Intent shown = shadowOf(pub).getNextStartedActivity();
		assertEquals(MyDemandActivity_.class.getName(), shown.getComponent().getClassName());
	}

	@Test
	public void myDemandShowsItAndItsEditRefreshesIt() {
		Store.User me = newUser("13912120002", "pass12");
		// Seeds a stored demand directly, with status and timestamps set as for a saved one. One
		// focus key and two language keys yield the three tags checked below.
		synchronized (server.store) {
			me.demand = new Store.Demand();
			me.demand.title = "旧标题";
			me.demand.demand_desc = "官网改版";
			me.demand.focus_on = new ArrayList<>(Arrays.asList("1"));
			me.demand.technical_language = new ArrayList<>(Arrays.asList("2", "3"));
			me.demand.verify_status = "1";
			me.demand.verified_at = me.demand.created_at = me.demand.updated_at = Store.now();
		}
		loggedIn(me);
		MainActivity_ main = start(MainActivity_.class);
		// has_demand came with the login, so the publish shortcut opens the demand itself.
		click(main, R.id.publishBtn);
		MyDemandActivity_ my = next(main);
		idleUntil(() -> text(my, R.id.demandTitleTv).equals("旧标题"));
		assertEquals("官网改版", text(my, R.id.desTv));
		assertEquals(Arrays.asList("网站开发", "PHP", "Python"), tags(my));

		click(my, R.id.modifyBtn);
		PublishDemandActivity_ edit = next(my);
		// The edit screen starts from the stored demand: two languages, one type and a filled
		// description.
		idleUntil(() -> text(edit, R.id.tecStateTv).equals("已选2个"));
		assertEquals("已填写", text(edit, R.id.descStateTv));
		assertEquals("已选1个", text(edit, R.id.typeStateTv));

		click(edit, R.id.descLayout);
		DemandDesActivity_ des = next(edit);
		// The description editor opens prefilled with the stored title and text.
		assertEquals("旧标题", text(des, R.id.titleEt));
		assertEquals("官网改版", text(des, R.id.contentEt));
		type(des, R.id.titleEt, "新标题");
		save(des);

		click(edit, R.id.publishBtn);
		dialogWith(R.id.msgTv, "每月您有5次机会修改需求").findViewById(R.id.leftBtn).performClick();
		Dialog done = dialogWith(R.id.messageTv, "需求修改成功");
		// Only the title changed, so the other fields are expected back unchanged.
		synchronized (server.store) {
			assertEquals("新标题", me.demand.title);
			assertEquals("官网改版", me.demand.demand_desc);
			assertEquals(Arrays.asList("1"), me.demand.focus_on);
			assertEquals(Arrays.asList("2", "3"), me.demand.technical_language);
		}
		done.findViewById(R.id.singleBtn).performClick();
		assertTrue(edit.isFinishing());
		// The open demand screen is refreshed rather than a second one opened.
		assertNull(shadowOf(edit).getNextStartedActivity());
		// The already open MyDemandActivity_ picks up the new title while keeping the same
		// description and tags.
		idleUntil(() -> text(my, R.id.demandTitleTv).equals("新标题"));
		assertEquals("官网改版", text(my, R.id.desTv));
		assertEquals(Arrays.asList("网站开发", "PHP", "Python"), tags(my));
	}

	@Test
	public void myDemandAndItsEditOpenWithoutTheDictionaries() {
		Store.User me = newUser("13912120004", "pass12");
		synchronized (server.store) {
			me.demand = new Store.Demand();
			me.demand.title = "无词典";
			me.demand.focus_on = new ArrayList<>(Arrays.asList("1"));
			me.demand.technical_language = new ArrayList<>(Arrays.asList("2", "3"));
		}
		loggedIn(me);
		// Removing the cached dictionaries after login leaves no labels for the keys. The demand
		// screen then shows no tags, while the edit screen still counts the two language keys and
		// the one type key.
		Cache.remove(Constant.CACHE_ALLBEAN);
		MyDemandActivity_ my = start(MyDemandActivity_.class);
		idleUntil(() -> text(my, R.id.demandTitleTv).equals("无词典"));
		assertEquals(Arrays.asList(), tags(my));

		click(my, R.id.modifyBtn);
		PublishDemandActivity_ edit = next(my);
		idleUntil(() -> text(edit, R.id.tecStateTv).equals("已选2个"));
		assertEquals("已选1个", text(edit, R.id.typeStateTv));
	}

	@Test
	public void descriptionWithoutTitleIsRefused() {
		Store.User me = loggedIn(newUser("13912120003", "pass12"));
		PublishDemandActivity_ pub = start(PublishDemandActivity_.class);
		idleUntil(() -> text(pub, R.id.descStateTv).equals("必填"));
		click(pub, R.id.descLayout);
		DemandDesActivity_ des = next(pub);
		// A title of spaces only is refused just like an empty one.
		type(des, R.id.titleEt, "  ");
		type(des, R.id.contentEt, "只有说明");
		click(des, R.id.rightTextBtn);

		assertEquals("标题必填", toast());
		assertFalse(des.isFinishing());
		// The publish screen's description state stays 必填 because nothing was saved.
		assertEquals("必填", text(pub, R.id.descStateTv));
		// Lets pending work run once before checking that no demand reached the store.
		idleUntil(() -> true);
		synchronized (server.store) {
			assertNull(me.demand);
		}
	}
}
