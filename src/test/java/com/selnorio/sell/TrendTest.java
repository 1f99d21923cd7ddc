package com.selnorio.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.selnorio.sell.application.FyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The work circle (trends): lists, rows, detail, posting, a user's and a project's trends. */
@RunWith(RobolectricTestRunner.class)
public class TrendTest {

	@BeforeClass
	public static void startBackend() {
		AppDriver.backend();
	}

	private static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	private static MenuActivity trendsTab() {
		app().setIsFirst(false);
		app().setUserPass("13800000001", "123456");
		AppDriver.launch();
		MenuActivity menu = (MenuActivity) AppDriver.next(8000);
		AppDriver.waitFor(() -> app().getUser_2() != null);
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_trends);
		AppDriver.idle(1000);
		return menu;
	}

	@Test
	public void explore() {
		MenuActivity menu = trendsTab();
		AppDriver.idle(2000);
		System.out.println("TEXTS " + AppDriver.texts(menu));
		ViewPager pager = (ViewPager) menu.findViewById(R.id.trends_pager);
		System.out.println("PAGER " + pager.getWidth() + "x" + pager.getHeight() + " shown=" + pager.isShown() + " children=" + pager.getChildCount() + " root=" + menu.getWindow().getDecorView().getWidth() + "x" + menu.getWindow().getDecorView().getHeight() + " content=" + menu.findViewById(R.id.fl_content).getHeight());
		for (android.view.View v = pager; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) System.out.println("  UP " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
		pager.setCurrentItem(2, false);
		AppDriver.idle(2000);
		System.out.println("TEXTS2 " + AppDriver.texts(menu));
		for (int i = 0; i < 3; i++) {
			Fragment f = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.trends_pager + ":" + i);
			System.out.println("FRAG " + i + " " + f + " " + (f == null || f.getView() == null ? null : AppDriver.texts(f.getView())));
			if (f != null && f.getView() != null) {
				cn.rick.core.view.pulltorefresh.PullToRefreshListView l = (cn.rick.core.view.pulltorefresh.PullToRefreshListView) f.getView().findViewById(R.id.list);
				System.out.println("COUNT " + l.getActureListView().getAdapter().getCount() + " children " + l.getActureListView().getChildCount() + " h=" + l.getActureListView().getHeight() + " vis=" + f.getView().isShown());
			}
		}
	}
}
