/*
 * Drives the app's menu screen under Robolectric against a stub backend and checks the home tab:
 * banner pages, project grid, report counters and notice, how they load and reload, the screens
 * each entry starts for a guest and for a logged-in agent, and the notice detail. The helpers
 * menu, house and user are package-visible and reused by HouseTest, so the backend store and the
 * seeded agent are the state both classes share. Tests that change the store restart the backend
 * in a finally block, so later tests see the seeded data again.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.api.HttpApi;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.web.CommonWebActivity;

import cn.rick.core.view.pulltorefresh.PulltoRefreshScrollView;
import cn.rick.core.reflect.ReflectUtil;
import stub.backend.HouseMethods;
import stub.backend.Store;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RobolectricTestRunner;

/** The home tab of the main menu: dashboard sections, entries and their login gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs once before any test here, so every test in the class starts from the store as a
	 * restart leaves it.
	 */
	@BeforeClass
	public static void startBackend() {
		AppDriver.restartBackend(); // the home counters count the seeded reports only
	}

	private static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	/** Starts the app as a returning user (logged in with saved credentials or not) up to the menu. */
	static MenuActivity menu(boolean loggedIn) {
		// A null phone means no saved login, so the menu comes up as a guest; a non-null value is
		// handed to AppDriver as the saved account.
		return AppDriver.menu(loggedIn ? "13800000001" : null);
	}

	static HouseMethods.Data house() {
		// Projects put into this area are fetched by the app like seeded ones and stay until the
		// backend is restarted.
		return (HouseMethods.Data) AppDriver.backend().store().areas.get("house");
	}

	/** Agent 1 as the backend has it (what a login hands the app). */
	static User user() {
		try {
			Store store = AppDriver.backend().store();
			// Builds the user the way a login reply would: the store's JSON for id "1" is
			// re-parsed with the core JSONObject and copied into a User by reflection, and any
			// failure becomes an unchecked exception so callers need no throws clause.
			return (User) ReflectUtil.copy(User.class, new cn.rick.core.json.JSONObject(
					store.userJson(store.byId("1")).toString()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String notice(Activity a) {
		TextSwitcher ts = (TextSwitcher) a.findViewById(R.id.ts);
		// A switcher shows one child at a time, so the current view's text is the notice on screen
		// now.
		return ((TextView) ts.getCurrentView()).getText().toString();
	}

	@Test
	public void homeLoadsTheCitysSectionsAndReloadsOnPullAndCityChange() throws Exception {
		MenuActivity menu = menu(true);
		ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
		GridView grid = (GridView) menu.findViewById(R.id.coop_housesGridView);
		TextView report = (TextView) menu.findViewById(R.id.tv_report_number);
		TextView visit = (TextView) menu.findViewById(R.id.tv_visit_number);
		TextView deal = (TextView) menu.findViewById(R.id.tv_turnover_number);
		// the counters count up to agent 1's reports: 9 reported, 6 visited, 3 subscribed or further
		assertTrue(AppDriver.waitFor(() -> pager.getAdapter().getCount() == 2 && grid.getCount() == 2
				&& (report.getText() + "/" + visit.getText() + "/" + deal.getText()).equals("9/6/3")
				&& notice(menu).equals("关于春节期间报备规则调整的通知")));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.score_mall_ad_img2).getVisibility());
		// a new report counts after a pull-down
		assertEquals(1, ((HttpApi) app().getApi()).addCustomerHouse("3", "5").getResult());
		AppDriver.pull((PulltoRefreshScrollView) menu.findViewById(R.id.home_scrollview), true);
		assertTrue(AppDriver.waitFor(() -> "10".equals(report.getText().toString())));
		assertEquals("苏州", ((TextView) menu.findViewById(R.id.bt_left)).getText().toString());

		menu.findViewById(R.id.bt_left).performClick();
		Activity city = AppDriver.next(1000);
		AppDriver.idle(500);
		// Row 2 of the city list is a city with neither banner nor cooperating projects, so both
		// sections must hide instead of keeping the previous city's content.
		shadowOf((ListView) city.findViewById(R.id.lv_city)).performItemClick(2);
		View banner = menu.findViewById(R.id.viewpager_layout);
		assertTrue(AppDriver.waitFor(() -> banner.getVisibility() == View.GONE && grid.getVisibility() == View.GONE));
		assertEquals("杭州", ((TextView) menu.findViewById(R.id.bt_left)).getText().toString());

		// a cooperating project added in Hangzhou shows after a pull-down
		house().put(new JSONObject("{pid:'9', city:'hz', coop:true, name:'西溪新盘', pic:''}"));
		// The finally restarts the backend even when the wait fails, so the added project never
		// leaks into later tests.
		try {
			AppDriver.pull((PulltoRefreshScrollView) menu.findViewById(R.id.home_scrollview), true);
			assertTrue(AppDriver.waitFor(() -> grid.getCount() == 1 && grid.getVisibility() == View.VISIBLE));
		} finally {
			AppDriver.restartBackend(); // drop the added project
		}
	}

	/** The class and the string extras of the screens the clicks start, in order. */
	private static List<String> started(Runnable clicks) {
		// Runs the clicks first, then drains every recorded intent; Robolectric hands them out
		// newest first, so inserting each at index 0 rebuilds click order. Only the three listed
		// string extras are appended as " key=value", so an intent with none yields just its short
		// class name, e.g. ".ui.house.HouseActivity".
		clicks.run();
		List<String> out = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
			String extras = "";
			for (String k : new String[] { "id", CommonWebActivity.INTENT_URL, "operate_from" }) {
				if (i.getStringExtra(k) != null) {
					extras += " " + k + "=" + i.getStringExtra(k);
				}
			}
			out.add(0, i.getComponent().getShortClassName() + extras);
		}
		return out;
	}

	@Test
	public void homeEntriesOpenTheirScreensAndAskGuestsToLogIn() {
		MenuActivity menu = menu(false);
		ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
		// Clicks below go to the pager's attached children, not adapter items, so the wait also
		// needs children; the idle lets pending work settle.
		AppDriver.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
		AppDriver.idle(500);
		List<String> ads = started(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				pager.getChildAt(i).performClick();
			}
		});
		// contains, not equals, so the check holds however many pages are attached and in whatever
		// order.
		assertTrue(ads.toString(), ads.contains(".ui.house.HouseDetailActvity id=1"));
		assertTrue(ads.toString(), ads.contains(".ui.web.CommonWebActivity url=http://www.sales-api.example/ad/spring.html"));

		// Clicked in this order; the first five open for a guest, the last four are gated and
		// start the login screen instead.
		int[] ids = { R.id.bt_left, R.id.bt_right, R.id.ts, R.id.search_input, R.id.view_entry_house,
				R.id.view_entry_quick_report, R.id.view_entry_customer, R.id.view_entry_score_mall,
				R.id.layout_performance_visit };
		assertEquals(Arrays.asList(".ui.user.CityChangeActivity", ".ui.qrcode.CaptureActivity",
				".ui.NoticeDetailActivity id=1", ".ui.house.HouseActivity", ".ui.house.HouseActivity",
				".LoginActivity", ".LoginActivity", ".LoginActivity", ".LoginActivity"), started(() -> {
					for (int id : ids) {
						menu.findViewById(id).performClick();
					}
				}));

		// logged in, the gated entries open
		app().setUser(user());
		// Setting the user on the application, without restarting the menu, is enough for the same
		// entries to open; the visit counter opens the same screen as the customer entry.
		assertEquals(Arrays.asList(".ui.custom.PreAddCustomerActivity operate_from=quick_report",
				".ui.custom.CustomerActivity", ".ui.custom.CustomerActivity",
				".ui.web.CommonWebActivity url=http://www.scoremall.example/index.php?m=touch&c=scoremall&a=index"),
				started(() -> {
					for (int id : new int[] { R.id.view_entry_quick_report, R.id.view_entry_customer,
							R.id.layout_performance_visit, R.id.view_entry_score_mall }) {
						menu.findViewById(id).performClick();
					}
				}));
	}

	@Test
	public void aNoticeOpensWithItsTitleDateAndContent() {
		MenuActivity menu = menu(false);
		AppDriver.waitFor(() -> menu.findViewById(R.id.layout_ts).getVisibility() == View.VISIBLE);
		AppDriver.idle(200);
		menu.findViewById(R.id.ts).performClick();
		Activity notice = AppDriver.next(1000);
		// The date is filled only once the detail has loaded, so its length gates the title and
		// content checks.
		AppDriver.waitFor(() -> ((TextView) notice.findViewById(R.id.news_date)).getText().length() > 0);
		assertEquals("关于春节期间报备规则调整的通知", ((TextView) notice.findViewById(R.id.news_title)).getText().toString());
		assertEquals("2026-12-01", ((TextView) notice.findViewById(R.id.news_date)).getText().toString());
		// The content reaches the WebView as data with a base URL, not as a URL, so the shadow's
		// last data is searched for a phrase of it.
		assertTrue(shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("报备有效期延长至7天"));
	}
}
