package cn.lornevan.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lornevan.geek.appui.activity.MainActivity_;

/** The start: App and the launcher come up, and the home screen opens on the Found tab for a guest. */
public class StartTest extends AppTest {

	@Test
	public void homeOpensOnFoundTabForAGuest() {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		idleUntil(() -> main.findViewById(R.id.loginBtn) != null);
		assertTrue(main.findViewById(R.id.foundTab).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.registerBtn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginBtn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bottomBar).getVisibility());
	}
}
