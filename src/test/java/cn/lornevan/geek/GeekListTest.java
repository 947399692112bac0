/*
 * Checks the Found tab's geek list against the store. Tests seed users with geek(), compute the
 * expected page of ids with page(), and poll shown() over the list adapter until the two match.
 * Paging is driven by drags on the fling layout, with a pull up made only once atEnd() holds.
 * Search and filter screens appear in a fragment container over home and are reached through
 * overlay(). The profile tests compare GeekInfoActivity_ texts with the labels the store gives for
 * a geek's keys, with and without the cached dictionaries.
 */
package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;
import cn.lornevan.geek.appui.activity.GeekInfoActivity_;
import cn.lornevan.geek.appui.activity.MainActivity_;
import cn.lornevan.geek.bean.GeekBean;
import cn.lornevan.geek.util.Cache;

/** A logged-in user browses, pages, searches, filters and sorts the geeks; a geek's profile. */
public class GeekListTest extends AppTest {
	/**
	 * Higher seq first. geek() takes seq from the store's nextSeq, so in these tests a geek added
	 * later sorts ahead of earlier ones.
	 */
	private static final Comparator<Store.User> NEWEST = Comparator.comparingLong((Store.User u) -> u.geek.seq).reversed();
	/**
	 * Pay is compared as BigDecimal, so "1000" ranks above "900", which a string comparison would
	 * reverse. Ties are broken with NEWEST where this is used.
	 */
	private static final Comparator<Store.User> BY_PAY = Comparator.comparing((Store.User g) -> new BigDecimal(g.geek.daily_pay)).reversed();

	@Test
	public void foundTabListsGeeksAndPullsReloadAndAppend() {
		// Extra geeks make the list longer than one page of 10, so that paging has a page 1.
		for (int i = 0; i < 8; i++) {
			geek("1390910000" + i, "翻页" + i, "1", "500", "2", "1", "5");
		}
		// Without pay the viewer gets no geek profile, only a complete user profile.
		MainActivity_ main = loggedInHome(geek("13909100100", "看客", "1", null, null, null, null));
		ListView list = (ListView) main.findViewById(R.id.listView);
		View fling = main.findViewById(R.id.flingLayout);
		idleUntil(() -> shown(list).equals(page(g -> true, NEWEST, 0)));

		// Pull down reloads page 0, which now starts with two geeks added meanwhile, the second without skills.
		Store.User plain = geek("13909100010", "没技能", "2", "400", "1", "", "");
		Store.User fresh = geek("13909100009", "新来的", "2", "650", "3", "2", "1");
		// A positive drag on the fling layout is the pull-down gesture; negative ones below scroll
		// and pull up.
		drag(fling, 300, 10);
		idleUntil(() -> shown(list).equals(page(g -> true, NEWEST, 0)));
		assertEquals(Arrays.asList(fresh.id, plain.id), shown(list).subList(0, 2));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新来的", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
		assertEquals("￥650/天", ((TextView) row.findViewById(R.id.priceTv)).getText().toString());
		ViewGroup tags = (ViewGroup) row.findViewById(R.id.tagview);
		// fresh has one focus key and one language key, so its row shows two tags.
		assertEquals(2, tags.getChildCount());
		// The row recycled for the geek without skills shows no tags.
		assertSame(row, list.getAdapter().getView(1, row, list));
		assertEquals(0, tags.getChildCount());

		// Scrolled to its end, pull up appends page 1; a pull up that fails (no network) leaves page 1 for the next.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The first pass has no active network, so the pull up only shows 网络无效 and must not
		// advance the page. The second pass restores the network, and the same pull loads page 1.
		for (NetworkInfo net : Arrays.asList(null, network)) {
			shadowOf(cm).setActiveNetworkInfo(net);
			// Scrolls in steps, at most 30, until the last row is fully in view, so the final drag
			// is a pull at the end of the list.
			for (int i = 0; i < 30 && !atEnd(list); i++) {
				drag(fling, -250, 10);
			}
			assertTrue(atEnd(list));
			drag(fling, -300, 10);
			// With a network there is nothing to await here; the appended page is checked after
			// the loop.
			idleUntil(() -> net != null || "网络无效".equals(toast()));
		}
		// The expected list is page 0 followed by page 1, which must hold more than 10 ids for the
		// append to be seen.
		List<String> two = new ArrayList<>(page(g -> true, NEWEST, 0));
		two.addAll(page(g -> true, NEWEST, 1));
		assertTrue(two.size() > 10);
		idleUntil(() -> shown(list).equals(two));

		// A sort after paging starts again at page 0: each geek once, in its order.
		click(main, R.id.sortByPriceBtn);
		// The sort replaces the two loaded pages with page 0 of the new order.
		idleUntil(() -> shown(list).equals(page(g -> true, BY_PAY.thenComparing(NEWEST), 0)));
		synchronized (server.store) {
			plain.geek = null; // guests' random rows all have skills (StartTest)
		}
	}

	@Test
	public void guestWhoPagedTheRandomFeedLogsInAndGetsTheListFromItsStart() {
		for (int i = 0; i < 8; i++) {
			geek("1390950000" + i, "随机" + i, "1", "500", "2", "1", "5");
		}
		Store.User me = geek("13909500100", "游客", "1", null, null, null, null);
		// No login has happened, so home starts as a guest and shows the random feed.
		ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ main = home.get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		View fling = main.findViewById(R.id.flingLayout);
		idleUntil(() -> shown(list).size() == 10);
		for (int i = 0; i < 30 && !atEnd(list); i++) {
			drag(fling, -250, 10);
		}
		drag(fling, -300, 10);
		// The guest's pull up adds rows beyond the first 10.
		idleUntil(() -> shown(list).size() > 10);

		login(me.mobile, "123456");
		// The pause and resume after login are expected to reload the list as page 0 of the newest
		// order, dropping the guest's extra rows.
		home.pause().resume();
		idleUntil(() -> shown(list).equals(page(g -> true, NEWEST, 0)));
	}

	@Test
	public void searchSuggestsFromTheDictionariesAndListsWhatMatches() {
		MainActivity_ main = loggedInHome(geek("13909200100", "搜索者", "1", null, null, null, null));
		ListView list = (ListView) main.findViewById(R.id.listView);
		idleUntil(() -> shown(list).equals(page(g -> true, NEWEST, 0)));
		click(main, R.id.searchLayout);
		View search = overlay(main);
		TextView searchEt = (TextView) search.findViewById(R.id.searchEt);
		ListView suggestions = (ListView) search.findViewById(R.id.listView);

		// An empty keyword: the code's message, and the search screen stays (no FoundSearchEvent).
		searchEt.setText("  ");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入搜索关键字！", toast());
		// Lets pending work run, then checks that the same search view is still on top.
		idleUntil(() -> true);
		assertSame(search, overlay(main));

		// The dictionaries load in the background: type until they give suggestions.
		List<String> expected = new ArrayList<>();
		// The expected suggestions are the labels of four dictionaries whose upper-case form
		// contains JAV, in dictionary order and each only once. Java and JavaScript, for example,
		// both match.
		synchronized (server.store) {
			for (String name : new String[]{"domain_list", "focus_on", "technical_language", "working_city"}) {
				for (String[] kv : server.store.dict.get(name)) {
					if (kv[1].toUpperCase().contains("JAV") && !expected.contains(kv[1])) expected.add(kv[1]);
				}
			}
		}
		idleUntil(() -> {
			searchEt.setText("jav");
			return suggestions.getAdapter().getCount() > 0;
		});
		// The adapter can have items before its rows are laid out, so the children are awaited
		// before their texts are read.
		idleUntil(() -> suggestions.getChildCount() > 0);
		assertEquals(expected, texts(suggestions));

		child(suggestions, "JavaScript").performClick();
		idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.filterAndSearchContainer) == null
				&& shown(list).equals(page(g -> mentions(g, "javascript"), NEWEST, 0)));
		// Checks that the search really narrowed the list without emptying it.
		assertTrue(shown(list).size() > 0 && shown(list).size() < page(g -> true, NEWEST, 0).size());
	}

	@Test
	public void filterAndBothSortsChangeTheList() {
		// Three geeks with focus 5, language 1 and city 1 make sure at least three rows pass the
		// filter below.
		geek("13909300001", "筛选甲", "1", "300", "5", "1", "5");
		geek("13909300002", "筛选乙", "1", "900", "1", "1,3", "5,2");
		geek("13909300003", "筛选丙", "1", "650", "3", "1", "5");
		MainActivity_ main = loggedInHome(geek("13909300100", "筛选者", "1", null, null, null, null));
		ListView list = (ListView) main.findViewById(R.id.listView);
		idleUntil(() -> shown(list).equals(page(g -> true, NEWEST, 0)));

		click(main, R.id.filterBtn);
		View filter = overlay(main);
		GridView appType = (GridView) filter.findViewById(R.id.appTypeGv);
		GridView tec = (GridView) filter.findViewById(R.id.tecGv);
		GridView city = (GridView) filter.findViewById(R.id.cityGv);
		idleUntil(() -> appType.getChildCount() > 0 && tec.getChildCount() > 0 && city.getChildCount() > 0);
		child(appType, "后台开发").performClick();
		child(tec, "Java").performClick();
		child(city, "北京").performClick();
		filter.findViewById(R.id.rightTextBtn).performClick();
		// The test expects the three chosen cells to mean focus key 5, language key 1 and city key
		// 1.
		Predicate<Store.User> chosen = g -> g.geek.focus_on.contains("5") && g.geek.technical_language.contains("1") && "1".equals(g.city);
		idleUntil(() -> shown(list).equals(page(chosen, NEWEST, 0)));
		assertTrue(shown(list).size() >= 3 && shown(list).size() < page(g -> true, NEWEST, 0).size());

		// The first tap of a sort asks for descending order; the filter stays.
		click(main, R.id.sortByPriceBtn);
		// Sorting keeps the filter, so the expected pages are built from the same predicate.
		idleUntil(() -> shown(list).equals(page(chosen, BY_PAY.thenComparing(NEWEST), 0)));
		click(main, R.id.sortByTecBtn);
		// Experience keys are compared as integers, highest first.
		Comparator<Store.User> byExp = Comparator.comparingInt((Store.User g) -> Integer.parseInt(g.geek.technical_experience)).reversed();
		idleUntil(() -> shown(list).equals(page(chosen, byExp.thenComparing(NEWEST), 0)));
	}

	@Test
	public void foundRowOpensTheProfileWithItsSectionsAndTheViewersButton() {
		Store.User other = geek("13909400001", "作品君", "3", "700", "4", "1,5", "2,5");
		Store.User me = geek("13909400002", "我自己", "2", "400", "2", "3", "8");
		synchronized (server.store) {
			other.geek.work_title = "w9商城";
			other.geek.work_desc = "一个小商城";
			other.geek.work_url = "http://example.com/w9";
			other.geek.work_type = "1";
		}
		MainActivity_ main = loggedInHome(me);
		ListView list = (ListView) main.findViewById(R.id.listView);
		idleUntil(() -> shown(list).equals(page(g -> true, NEWEST, 0)));
		// me was created after other, so NEWEST puts me in the first row.
		assertEquals(Arrays.asList(me.id, other.id), shown(list).subList(0, 2));

		// Another geek's profile: skills arrive as keys and are named from the dictionaries.
		list.getChildAt(1).performClick();
		GeekInfoActivity_ info = next(main);
		idleUntil(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		synchronized (server.store) {
			Store st = server.store;
			assertEquals("作品君", text(info, R.id.nicNameTv));
			assertEquals(other.motto, text(info, R.id.descTv));
			// The intro line joins the city, domain and experience labels with " | ", ending in
			// 工作经验.
			assertEquals(st.label("working_city", "3") + " | " + st.label("domain_list", "1") + " | "
					+ st.label("technical_experience_list", "4") + "工作经验", text(info, R.id.introTv));
			assertEquals(skills(other), texts((ViewGroup) info.findViewById(R.id.tagview)));
			// Free-time labels follow 兼职时间： separated by single spaces.
			assertEquals("兼职时间：" + st.labels("free_time_list", other.geek.free_time, " "), text(info, R.id.timeTv));
			assertEquals("兼职费用：￥700/天", text(info, R.id.feeTv));
			assertEquals(other.geek.self_desc, text(info, R.id.abilityOverTv));
			assertEquals("w9商城", text(info, R.id.zuoPinNameTv));
			assertEquals("一个小商城", text(info, R.id.zuoPinDesTv));
			assertEquals(Arrays.asList(st.label("publication_type_list", "1")), texts((ViewGroup) info.findViewById(R.id.zuoPinTagView)));
		}
		assertEquals(View.VISIBLE, info.findViewById(R.id.yuueBtn).getVisibility());
		assertEquals("立即预约", text(info, R.id.yuueBtn));

		// One's own profile: skills arrive as labels, no work section, and the button edits.
		list.getChildAt(0).performClick();
		GeekInfoActivity_ own = next(main);
		idleUntil(() -> own.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		List<String> mine;
		synchronized (server.store) {
			mine = skills(me);
		}
		assertEquals(mine, texts((ViewGroup) own.findViewById(R.id.tagview)));
		// me has no work title or description, so the work section is hidden.
		assertEquals(View.GONE, own.findViewById(R.id.zuoPinLayout).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.yuueBtn).getVisibility());
		assertEquals("现在编辑", text(own, R.id.yuueBtn));
	}

	@Test
	public void anotherGeeksProfileShowsWithoutTheDictionaries() {
		Store.User other = geek("13909400003", "无词典", "3", "700", "4", "1,5", "2,5");
		waitForDictionaries();
		// The dictionaries are awaited first so that their later load cannot refill the cache
		// after it is removed.
		Cache.remove(Constant.CACHE_ALLBEAN);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GeekInfoActivity_.class).putExtra("geekId", other.id);
		GeekInfoActivity_ info = Robolectric.buildActivity(GeekInfoActivity_.class, open).setup().get();
		idleUntil(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		synchronized (server.store) {
			// Without the dictionaries the city and domain labels still appear, but the experience
			// label drops out and leaves only 工作经验; no skill tags are shown.
			assertEquals(server.store.label("working_city", "3") + " | " + server.store.label("domain_list", "1") + " | 工作经验",
					text(info, R.id.introTv));
		}
		assertEquals(Arrays.asList(), texts((ViewGroup) info.findViewById(R.id.tagview)));
		assertEquals("兼职费用：￥700/天", text(info, R.id.feeTv));
	}

	// ---- helpers

	/** A user with a complete profile (so the home screen stays) and, when pay is given, a geek profile of keys. */
	private static Store.User geek(String mobile, String nick, String city, String pay, String exp, String langs, String focus) {
		// Changes the shared store, so it holds the store's lock. Every user gets password 123456,
		// which loggedInHome and the guest test log in with.
		synchronized (server.store) {
			Store.User u = withProfile(newUser(mobile, "123456"), nick, "测试" + nick, "10" + mobile);
			u.city = city;
			u.motto = nick + "的格言";
			// A null pay means no geek profile. The viewing users are made this way.
			if (pay != null) {
				// Free time is always 1,3; languages and focus are passed as comma-separated keys,
				// or empty for none.
				u.geek = geekProfile(pay, exp, "1,3", langs, focus, nick + "的技能优势", server.store.nextSeq());
			}
			return u;
		}
	}

	/** Logs the user in and opens home once the dictionaries are cached. */
	private static MainActivity_ loggedInHome(Store.User u) {
		login(u.mobile, "123456");
		// Login comes before the dictionary wait, and home starts only after both.
		waitForDictionaries();
		return start(MainActivity_.class);
	}

	/** One page of 10 of the store's geeks that pass the filter, in the given order, as geek ids. */
	private static List<String> page(Predicate<Store.User> filter, Comparator<Store.User> order, int page) {
		List<String> ids = new ArrayList<>();
		synchronized (server.store) {
			// skip takes a long, hence 10L. With 13 matching geeks, page 1 skips 10 and yields the
			// last 3.
			server.store.geeks().stream().filter(filter).sorted(order).skip(page * 10L).limit(10).forEach(u -> ids.add(u.id));
		}
		return ids;
	}

	private static List<String> shown(ListView list) {
		List<String> ids = new ArrayList<>();
		// A list with no adapter yet reads as empty, which keeps the polls going instead of
		// failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ids.add(((GeekBean) list.getAdapter().getItem(i)).getGeek_id());
		}
		return ids;
	}

	private static boolean atEnd(ListView list) {
		// True only when the last item is the last visible row and its bottom is within the list's
		// height less bottom padding, so it is fully visible. An empty list is never at its end.
		int n = list.getChildCount();
		return n > 0 && list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/** The view of the screen shown over home (search or filter), once it is there. */
	private static View overlay(MainActivity_ main) {
		// Polls until the container holds a fragment whose view has been created.
		idleUntil(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.filterAndSearchContainer);
			return f != null && f.getView() != null;
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.filterAndSearchContainer).getView();
	}

	/** The texts of a group's TextView children (suggestion rows, grid cells, tag chips). */
	private static List<String> texts(ViewGroup group) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			out.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return out;
	}

	private static View child(ViewGroup group, String text) {
		// Fails with the group's texts when none matches, otherwise returns the first matching
		// child.
		int i = texts(group).indexOf(text);
		assertTrue(text + " not in " + texts(group), i >= 0);
		return group.getChildAt(i);
	}

	/** A geek's focus and language labels, as its profile names them. */
	private static List<String> skills(Store.User g) {
		List<String> out = new ArrayList<>();
		// Focus labels come first, then language labels, each in stored key order. This is the
		// order the profile tags are compared in.
		for (String k : g.geek.focus_on) out.add(server.store.label("focus_on", k));
		for (String k : g.geek.technical_language) out.add(server.store.label("technical_language", k));
		return out;
	}

	/** Whether a word (lower case) is in a geek's name, motto, description or the labels of its city, domain and skills. */
	private static boolean mentions(Store.User g, String word) {
		Store st = server.store;
		// Fields are joined with "|" so that a word cannot match across the boundary of two
		// fields. Only the joined text is lower-cased, so the word must be given in lower case.
		String all = String.join("|", g.nick_name, g.motto, g.geek.self_desc, st.labelOr("working_city", g.city),
				st.labelOr("domain_list", g.domain), String.join("|", skills(g)));
		return all.toLowerCase().contains(word);
	}
}
