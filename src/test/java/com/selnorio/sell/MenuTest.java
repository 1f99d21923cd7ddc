/*
 * Checks that the main menu's tab bar, reached from a normal launch, keeps exactly one page
 * visible and adds each tab's page the first time it is picked.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.selnorio.sell.application.FyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu, reached from the launcher: its tab bar shows one tab's page at a time. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@BeforeClass
	public static void startBackend() {
		// Starts the backend before the launch needs it.
		AppDriver.backend();
	}

	@Test
	public void tabBarSwitchesBetweenTheFourPages() {
		((FyApplication) AppDriver.app()).setIsFirst(false);
		// With the first-run flag cleared, the test expects the launch to reach the menu within
		// five seconds.
		AppDriver.launch();
		MenuActivity menu = (MenuActivity) AppDriver.next(5000);
		RadioGroup bar = (RadioGroup) menu.findViewById(R.id.rg_tab);
		int[] ids = { R.id.rb_home, R.id.rb_message, R.id.rb_trends, R.id.rb_me };
		ViewGroup content = (ViewGroup) menu.findViewById(R.id.fl_content);
		for (int i = 0; i < ids.length; i++) {
			// Tabs are picked in order, so each check adds one new page.
			bar.check(ids[i]);
			AppDriver.idle(500);
			// Pages are kept once created: after picking the i-th tab the content holds i + 1
			// children, e.g. 4 after the me tab.
			assertEquals(i + 1, content.getChildCount());
			int shown = 0;
			for (int j = 0; j < content.getChildCount(); j++) {
				if (content.getChildAt(j).getVisibility() == View.VISIBLE) {
					shown++;
					// The one visible child must be the page just added, at index i, so the
					// earlier pages are hidden rather than removed.
					assertEquals(j, i);
				}
			}
			assertEquals(1, shown);
		}
	}
}
