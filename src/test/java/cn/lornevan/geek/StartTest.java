package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.niceapp.lib.tagview.widget.TagListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.lornevan.geek.appui.activity.MainActivity_;

/** The start, and a guest browses the home screen. */
public class StartTest extends AppTest {

	@Test
	public void homeOpensOnFoundTabForAGuest() {
		MainActivity_ main = start(MainActivity_.class);
		idleUntil(() -> main.findViewById(R.id.loginBtn) != null);
		assertTrue(main.findViewById(R.id.foundTab).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.registerBtn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginBtn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bottomBar).getVisibility());
	}

	@Test
	public void guestSeesTickerAndRandomGeeksWithTheirTags() {
		// The first start: home opens before App's dictionaries come; rows drawn after them name the skills.
		MainActivity_ main = start(MainActivity_.class);
		ListView list = (ListView) main.findViewById(R.id.listView);
		TextView ticker = (TextView) main.findViewById(R.id.notablenessTv);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && ticker.getText().length() > 0);
		waitForDictionaries();
		drag(main.findViewById(R.id.flingLayout), 300, 10);

		synchronized (server.store) {
			assertTrue(ticker.getText().toString().contains(server.store.marquee.get(0)));
		}
		// What the home screen shows, for the README's start command.
		System.out.println("Found: " + ticker.getText().toString().trim());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View geek = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) geek.findViewById(R.id.nameTv)).getText() + "  "
					+ ((TextView) geek.findViewById(R.id.priceTv)).getText());
		}
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.nameTv)).getText().length() > 0);
		TagListView tags = (TagListView) row.findViewById(R.id.tagview);
		assertTrue(tags.getChildCount() > 0);
		// No newer release is set on the replacement, so the update check shows nothing.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
