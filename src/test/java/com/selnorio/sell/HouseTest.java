/*
 * Exercises the house screens under Robolectric against the stub backend: the project list with
 * keyword search, filter popups, distance filter and paging, the marker map, the project detail
 * for guests and agents with its sub-pages, the registration agreement and QR-code scanning. Most
 * tests reach a screen from the home tab through HomeTest.menu and reuse HomeTest.user and
 * HomeTest.house. Tests that add data, override a backend method or stop the backend restart it in
 * a finally block so the seeded store is back for the next test. Popups, started intents, toasts
 * and dialogs are read through Robolectric shadows.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CacheHouseXieyi;
import com.selnorio.sell.model.House;
import com.selnorio.sell.ui.house.HouseActivity;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.qrcode.CaptureActivity;
import com.selnorio.sell.ui.util.QrcodeUtil;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The house screens: list and filters, map, project detail and its pages, agreement, QR scan. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {

	@BeforeClass
	public static void startBackend() {
		// Only makes sure a backend runs; unlike HomeTest it does not restart it, relying on the
		// finally blocks to leave the store seeded.
		AppDriver.backend();
	}

	private static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	/** From the home tab's house entry to the loaded house list. */
	private static HouseActivity houseList(boolean loggedIn) {
		MenuActivity menu = HomeTest.menu(loggedIn);
		menu.findViewById(R.id.view_entry_house).performClick();
		HouseActivity list = (HouseActivity) AppDriver.next(1000);
		// The list is returned once any row arrives, or when waitFor gives up; callers check the
		// names themselves.
		AppDriver.waitFor(() -> listView(list).getCount() > 0);
		return list;
	}

	private static ListView listView(Activity a) {
		// The id holds the pull-to-refresh wrapper; rows and adapter live on the inner ListView it
		// exposes.
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	private static List<String> names(Activity a) {
		List<String> names = new ArrayList<String>();
		ListView list = listView(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names come from the adapter, not row views, so rows off screen still count; every
			// item must be a House or the cast fails.
			names.add(((House) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static boolean shows(Activity a, String... names) {
		// The idle lets a just-sent search or filter start its request, so the wait doesn't pass
		// on the old list before it is replaced.
		AppDriver.idle(200);
		return AppDriver.waitFor(() -> names(a).equals(Arrays.asList(names)));
	}

	/** Opens a filter tab's popup and picks the option in the group (group ignored when one). */
	private static void pick(Activity a, int tab, int group, String option) {
		a.findViewById(tab).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.list_first);
		// The group list is hidden when the tab has a single group, and then the group index is
		// not used.
		if (groups.getVisibility() == View.VISIBLE) {
			shadowOf(groups).performItemClick(group);
		}
		ListView options = (ListView) popup.getContentView().findViewById(R.id.list_second);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Options are matched by equality against the adapter items, so those items must be
			// the option strings themselves; an unmatched option fails the test instead of
			// clicking nothing.
			if (option.equals(options.getAdapter().getItem(i))) {
				shadowOf(options).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	private static void search(Activity a, String keyword) {
		EditText box = (EditText) a.findViewById(R.id.search_input);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void houseListSearchesFiltersAndShowsNoDataForNothingFound() {
		HouseActivity a = houseList(false);
		assertTrue(shows(a, "金鸡湖壹号", "石湖湾花园", "相城未来城"));
		search(a, "湖");
		assertTrue(shows(a, "金鸡湖壹号", "石湖湾花园"));
		search(a, "没有这个盘");
		assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.clear).performClick();
		assertTrue(shows(a, "金鸡湖壹号", "石湖湾花园", "相城未来城"));
		assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());

		// A popup appears only once the filter dictionary has loaded, so the tab is clicked until
		// one does; that probe popup is dismissed so pick opens and reads a fresh one.
		AppDriver.waitFor(() -> {
			a.findViewById(R.id.tv_con_house_status).performClick();
			return shadowOf(app()).getLatestPopupWindow() != null;
		});
		shadowOf(app()).getLatestPopupWindow().dismiss();
		pick(a, R.id.tv_con_house_status, 0, "待售");
		assertTrue(shows(a, "相城未来城"));
		assertEquals("待售", text(a, R.id.tv_con_house_status));
		// Picking the group's unrestricted option clears the choice and puts the tab's title back,
		// while choices in other tabs stay, so type and tag combine until the type is cleared.
		pick(a, R.id.tv_con_house_status, 0, "不限");
		assertEquals("状态", text(a, R.id.tv_con_house_status));
		pick(a, R.id.tv_con_house_region, 0, "工业园区");
		assertTrue(shows(a, "金鸡湖壹号"));
		pick(a, R.id.tv_con_house_region, 2, "苏州火车站");
		assertTrue(shows(a, "相城未来城"));
		pick(a, R.id.tv_con_house_region, 0, "全城");
		assertEquals("区域", text(a, R.id.tv_con_house_region));
		pick(a, R.id.tv_con_house_type, 0, "别墅");
		assertTrue(shows(a, "石湖湾花园"));
		pick(a, R.id.tv_con_house_tag, 0, "学区房");
		assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
		pick(a, R.id.tv_con_house_type, 0, "不限");
		assertTrue(shows(a, "相城未来城"));
	}

	@Test
	public void nearFilterSortsByDistanceAndRowsOpenTheProject() {
		HouseActivity a = houseList(true);
		// the phone is in Suzhou, the chosen city: the region popup offers "near"
		AppDriver.waitFor(() -> {
			a.findViewById(R.id.tv_con_house_region).performClick();
			PopupWindow p = shadowOf(app()).getLatestPopupWindow();
			// Four groups mean the near group is present; the count is retried as it depends on
			// the phone having been located.
			return p != null && ((ListView) p.getContentView().findViewById(R.id.list_first)).getCount() == 4;
		});
		shadowOf(app()).getLatestPopupWindow().dismiss();
		// Group 3 is the near group; with a radius picked the list is sorted nearest first, so
		// project 2 now leads.
		pick(a, R.id.tv_con_house_region, 3, "10公里");
		assertTrue(shows(a, "石湖湾花园", "金鸡湖壹号", "相城未来城"));
		View row = listView(a).getChildAt(0);
		// The first row's texts must include its percentage and its distance from the phone,
		// 5.4km.
		assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("2%"));
		assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("5.4km"));
		// Row 1 is now project 1, so the started detail carries id "1"; it is only inspected, not
		// opened.
		shadowOf(listView(a)).performItemClick(1);
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("id"));
		// The smallest radius leaves no project in range, so the no-data view shows.
		pick(a, R.id.tv_con_house_region, 3, "1公里");
		assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
	}

	@Test
	public void regionPicksThatMatchNoFilterOrCannotBeLocatedLeaveNoFilterBehind() {
		// two metro lines under one name: the stations of the second match no filter of the first
		AppDriver.backend().on("house.getHouseSearchDictNew", req -> stub.backend.Backend.Reply.ok("获取成功",
				new org.json.JSONArray("[{dkey:'house_region', dvalue:'区域', conds:[{dkey:'', dvalue:'全城'}]},"
						+ "{dkey:'line1', dvalue:'地铁1号线', conds:[{dkey:'1101', dvalue:'乐桥'}]},"
						+ "{dkey:'line3', dvalue:'地铁1号线', conds:[{dkey:'1301', dvalue:'独墅湖'}]},"
						+ "{dkey:'house_near', dvalue:'附近', conds:[{dkey:'', dvalue:'不限'}, {dkey:'1000', dvalue:'1公里'}]}]")));
		try {
			HouseActivity a = houseList(true);
			AppDriver.waitFor(() -> {
				a.findViewById(R.id.tv_con_house_region).performClick();
				PopupWindow p = shadowOf(app()).getLatestPopupWindow();
				return p != null && ((ListView) p.getContentView().findViewById(R.id.list_first)).getCount() == 3;
			});
			shadowOf(app()).getLatestPopupWindow().dismiss();
			pick(a, R.id.tv_con_house_region, 1, "独墅湖");
			// A station whose key matches no filter must leave the list unfiltered, so all three
			// seeded projects stay.
			assertTrue(shows(a, "金鸡湖壹号", "石湖湾花园", "相城未来城"));

			// the phone cannot be located any more: the near pick is taken back
			android.location.LocationManager lm = (android.location.LocationManager) app()
					.getSystemService(android.content.Context.LOCATION_SERVICE);
			// With both providers off the phone can't be located, so the near pick must be taken
			// back: an error toast shows and the tab label returns to its title.
			shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
			shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
			pick(a, R.id.tv_con_house_region, 2, "1公里");
			assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(app().getString(R.string.text_location_error))));
			assertEquals("区域", text(a, R.id.tv_con_house_region));
			// Reloading proves no stale distance filter was kept behind: all three projects still
			// come back.
			AppDriver.pull((PullToRefreshListView) a.findViewById(R.id.list), true);
			AppDriver.idle(500);
			assertTrue(shows(a, "金鸡湖壹号", "石湖湾花园", "相城未来城"));
		} finally {
			AppDriver.restartBackend();
		}
	}

	@Test
	public void aReusedRowShowsNoTypeOrAddressForAHouseWithout() throws Exception {
		try {
			// The added project has no type or address; after the search its row may be a view
			// recycled from the full list, so another project's type and address must not remain
			// in it.
			HomeTest.house().put(new JSONObject("{pid:'sz9', city:'sz', name:'湖畔新盘'}"));
			HouseActivity a = houseList(false);
			assertTrue(shows(a, "金鸡湖壹号", "石湖湾花园", "相城未来城", "湖畔新盘"));
			search(a, "湖畔");
			assertTrue(shows(a, "湖畔新盘"));
			List<String> row = AppDriver.texts(listView(a).getChildAt(0));
			assertTrue(row.toString(), row.contains("湖畔新盘"));
			assertFalse(row.toString(), row.contains("住宅"));
			assertFalse(row.toString(), row.contains("苏州工业园区星湖街100号"));
		} finally {
			AppDriver.restartBackend(); // drop the added project
		}
	}

	@Test
	public void pullingUpLoadsTheNextPagesUntilTheEnd() throws Exception {
		try {
			// Twenty-five projects exceed the first page of 20, so the first pull-up brings the
			// other 5 and the second must add nothing and show no no-data view.
			for (int i = 1; i <= 25; i++) {
				HomeTest.house().put(new JSONObject("{pid:'hz" + i + "', city:'hz', name:'杭州楼盘" + i + "'}"));
			}
			// The city is set before the list opens, so its first request already asks for that
			// city.
			app().setCity("hangzhou");
			HouseActivity a = houseList(false);
			search(a, "杭州楼盘");
			assertTrue(AppDriver.waitFor(() -> names(a).size() == 20 && names(a).get(0).equals("杭州楼盘1")));
			PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list);
			for (int pull = 0; pull < 2; pull++) {
				// Selecting the last row puts the list at its end so the pull is a load-more;
				// waiting for refreshing to stop keeps two pulls from overlapping.
				listView(a).setSelection(listView(a).getCount() - 1);
				AppDriver.idle(300);
				AppDriver.pull(list, false);
				AppDriver.waitFor(() -> !list.isRefreshing());
			}
			assertEquals(25, names(a).size());
			assertEquals("杭州楼盘25", names(a).get(24));
			assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
		} finally {
			AppDriver.restartBackend(); // drop the added projects
		}
	}

	@Test
	public void filtersTappedBeforeTheDictionaryLoadedSayWhy() {
		// With the backend stopped neither the rows nor the dictionary load; the idle lets the
		// failed requests finish, so the tap meets the missing dictionary, toasts and opens no
		// popup.
		AppDriver.stopBackend();
		try {
			HouseActivity a = AppDriver.start(new Intent(app(), HouseActivity.class));
			AppDriver.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
			AppDriver.idle(1000);
			a.findViewById(R.id.tv_con_house_type).performClick();
			assertEquals("获取配置信息失败，请检查网络!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app()).getLatestPopupWindow());
		} finally {
			AppDriver.restartBackend();
		}
	}

	/** Taps the map where the position shows (marker pins stand above their point). */
	private static void tapMap(MapView map, LatLng at) {
		// Converts the position to screen pixels with the map's current projection; the tap lands
		// 5 pixels higher, on the pin that stands above its point.
		Point p = map.getMap().getProjection().toScreenLocation(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one timestamp so the pair reads as a tap, not a long press.
			MotionEvent e = MotionEvent.obtain(t, t, action, p.x, p.y - 5, 0);
			map.onTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void mapShowsTheHousesInViewAsMarkersAndOpensTheTappedOne() {
		HouseActivity list = houseList(false);
		list.findViewById(R.id.bt_right).performClick();
		Activity mapScreen = AppDriver.next(1000);
		MapView map = (MapView) mapScreen.findViewById(R.id.mapview);
		// Shihu Bay lies in the first view of Suzhou; Xiangcheng, up north, once the map is moved there
		assertEquals("2", tapUntilOpened(map, new LatLng(31.2650, 120.6300)));
		// Moving the map changes the houses in view, so the next tap has to wait for the new
		// area's markers before opening project 3.
		map.getMap().animateMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(
				new LatLng(31.3700, 120.6400)));
		assertEquals("3", tapUntilOpened(map, new LatLng(31.3700, 120.6400)));
	}

	/** Taps the place until a house opens (its marker comes once the houses in view have loaded). */
	private static String tapUntilOpened(MapView map, LatLng at) {
		// A one-element array because the lambda can only write through an effectively final
		// variable; each attempt taps again as the marker may not exist yet, and null comes back
		// if nothing opened before waitFor gave up.
		Intent[] opened = new Intent[1];
		AppDriver.waitFor(() -> {
			tapMap(map, at);
			opened[0] = shadowOf(app()).getNextStartedActivity();
			return opened[0] != null;
		});
		return opened[0] == null ? null : opened[0].getStringExtra("id");
	}

	@Test
	public void mapOffersToSwitchToTheLocatedCity() {
		// Starting in a city other than the one the phone is located in makes the map offer a
		// switch; accepting it sets the app's city to the located one.
		app().setCity("shanghai");
		HouseActivity list = houseList(false);
		list.findViewById(R.id.bt_right).performClick();
		AppDriver.next(1000);
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).toString(),
				AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains("苏州"));
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertEquals("suzhou", app().getCity());
		AppDriver.idle(500);
		// the list heard the change too
		assertTrue(shows(list, "金鸡湖壹号", "石湖湾花园", "相城未来城"));
	}

	/** Opens a project as the app does (extra "id"), as agent 1 or as a guest. */
	private static HouseDetailActvity detail(String pid, boolean loggedIn) {
		// Only a logged-in call sets the user; a guest call leaves the user as it already is.
		if (loggedIn) {
			app().setUser(HomeTest.user());
		}
		HouseDetailActvity d = AppDriver.start(new Intent(app(), HouseDetailActvity.class).putExtra("id", pid));
		// The address is filled from the loaded detail, so its being non-empty marks the load
		// done.
		AppDriver.waitFor(() -> text(d, R.id.text_address).length() > 0);
		return d;
	}

	private static String title(Activity a) {
		// The title shown is the center text of the head bar, not the activity title.
		return ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString();
	}

	private static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void guestsSeeTheProjectButNotItsCommissionAndMustLogInToRegister() {
		HouseDetailActvity d = detail("1", false);
		assertEquals("金鸡湖壹号", title(d));
		// A guest sees a login prompt in place of the commission, the photo counter at the first
		// of six, no favourite box, and registering starts the login screen.
		assertEquals("请登录后查看", text(d, R.id.text_price));
		assertEquals("32000", text(d, R.id.text_avg_price));
		assertEquals("1/6", text(d, R.id.tv_pic_num));
		assertEquals(View.GONE, d.findViewById(R.id.cb_fav).getVisibility());
		d.findViewById(R.id.layout_reg).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void agentsFavouriteShareAndCallTheManager() {
		HouseDetailActvity d = detail("1", true);
		assertEquals("总价1.5%", text(d, R.id.text_price));
		CheckBox fav = (CheckBox) d.findViewById(R.id.cb_fav);
		assertFalse(fav.isChecked());
		fav.performClick();
		AppDriver.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Each toggle is checked on a freshly opened detail, so the favourite must be stored by
		// the backend, not merely ticked on screen; the toasts mark each reply.
		assertTrue(((CheckBox) detail("1", true).findViewById(R.id.cb_fav)).isChecked());
		fav.performClick();
		AppDriver.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((CheckBox) detail("1", true).findViewById(R.id.cb_fav)).isChecked());

		((HeadNavigateView) d.findViewById(R.id.head_view)).getBtn_right().performClick();
		clickDialogButton(R.id.share_other);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("a=project&pid=1"));

		d.findViewById(R.id.call_manager_layout).performClick();
		// Calling asks for confirmation first; only the positive button starts the dial intent.
		clickDialogButton(R.id.dialog_positive);
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void aFavouriteThatCannotBeSavedIsTakenBack() {
		HouseDetailActvity d = detail("2", true);
		CheckBox fav = (CheckBox) d.findViewById(R.id.cb_fav);
		// Project 2 starts favoured for agent 1; with the backend stopped the untick can't be
		// saved, so the box must end up ticked again once the failed request returns.
		assertTrue(fav.isChecked());
		AppDriver.stopBackend();
		try {
			fav.performClick();
			AppDriver.idle(1000);
			AppDriver.waitFor(() -> fav.isChecked());
			assertTrue(fav.isChecked());
		} finally {
			AppDriver.restartBackend();
		}
	}

	@Test
	public void projectPagesParametersFloorPlansLoanAndSalesControl() {
		HouseDetailActvity d = detail("1", true);
		d.findViewById(R.id.text_house_params).performClick();
		Activity params = AppDriver.next(500);
		assertEquals("苏州湖滨置业有限公司", text(params, R.id.text_developers));
		assertEquals("2.8", text(params, R.id.text_plot_ratio));

		((android.view.ViewGroup) d.findViewById(R.id.layout_house_type)).getChildAt(1).performClick();
		Activity types = AppDriver.next(500);
		// The second floor plan is the second of three, hence the title "2/3".
		assertEquals("2/3", title(types));
		assertEquals("总价:410万", text(types, R.id.tv_price));
		types.findViewById(R.id.tv_cal).performClick();
		Activity loan = AppDriver.next(500);
		((EditText) loan.findViewById(R.id.et_loan_amount)).setText("100");
		loan.findViewById(R.id.bt_calculate).performClick();
		// Only the figure is looked for in the text, so its surrounding format may change.
		assertTrue(text(loan, R.id.tv_monthly_payment), text(loan, R.id.tv_monthly_payment).contains("5307.27"));

		d.findViewById(R.id.layout_xiaokongbiao).performClick();
		Activity table = AppDriver.next(500);
		// The sales table starts with building 1's rows; group 1 and its first unit switch to
		// building 2, whose table has one row fewer.
		TableLayout rows = (TableLayout) table.findViewById(R.id.tablelayout);
		assertEquals(5, rows.getChildCount());
		assertEquals("1号楼", text(table, R.id.tv_building));
		table.findViewById(R.id.layout_building_unit).performClick();
		PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
		shadowOf((ListView) picker.getContentView().findViewById(R.id.list_first)).performItemClick(1);
		shadowOf((ListView) picker.getContentView().findViewById(R.id.list_second)).performItemClick(0);
		assertEquals("2号楼", text(table, R.id.tv_building));
		assertEquals(4, rows.getChildCount());
		// Row 3 is now the last row; its fourth cell is room 103, and tapping a room opens a popup
		// with the building, unit and total price.
		TableRow bottom = (TableRow) rows.getChildAt(3);
		assertEquals("103", ((TextView) bottom.getChildAt(3)).getText().toString());
		bottom.getChildAt(3).performClick();
		View room = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("金鸡湖壹号2号楼1单元", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("总价：276万", ((TextView) room.findViewById(R.id.tv_sum_price)).getText().toString());
	}

	@Test
	public void notOnSaleYetAddressMapWithNavigationAndSavingAPhoto() {
		HomeTest.menu(true); // the app's start locates the phone
		HouseDetailActvity soon = detail("3", true);
		// Registering this project opens a screen titled with its name instead of the agreement.
		soon.findViewById(R.id.layout_reg).performClick();
		assertEquals("相城未来城", title(AppDriver.next(500)));

		HouseDetailActvity d = detail("1", true);
		d.findViewById(R.id.text_address).performClick();
		Activity map = AppDriver.next(500);
		assertEquals("金鸡湖壹号", text(map, R.id.tv_house_name));
		map.findViewById(R.id.bt_navigation).performClick();
		// With no navigation app resolvable the button only toasts; a resolve entry is then
		// registered for exactly the intent the launcher builds, so the second tap starts it.
		assertEquals(app().getString(R.string.text_no_navigation_app), ShadowToast.getTextOfLatestToast());
		Intent amap = com.selnorio.sell.ui.house.NavigationAppLauncher.createAmapAppInfo(app(), 0, 0, 31.3106,
				120.674, "", "").getIntent();
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.autonavi.minimap";
		info.activityInfo.name = "Navi";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(amap, info);
		map.findViewById(R.id.bt_navigation).performClick();
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("androidamap://navi"));

		ViewPager photos = (ViewPager) d.findViewById(R.id.pager);
		photos.getChildAt(0).performClick();
		Activity album = AppDriver.next(500);
		assertEquals("金鸡湖壹号", text(album, R.id.house_type));
		// Saving needs external storage mounted; String.valueOf guards the wait against a null
		// toast text before the save reports.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		album.findViewById(R.id.download).performClick();
		assertTrue(AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到")));
	}

	@Test
	public void theAgreementIsAcceptedOncePerProjectAndCityThenRegisteringGoesOn() {
		HouseDetailActvity d = detail("1", true);
		d.findViewById(R.id.layout_reg).performClick();
		Activity xieyi = AppDriver.next(500);
		xieyi.findViewById(R.id.bt_next).performClick();
		// The next button refuses until the page reports finished; calling the client's
		// onPageFinished with the loaded URL completes the load.
		assertEquals("协议内容还未加载完毕，请耐心等待！", ShadowToast.getTextOfLatestToast());
		android.webkit.WebView web = (android.webkit.WebView) xieyi.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		xieyi.findViewById(R.id.bt_next).performClick();
		assertTrue(xieyi.isFinishing());
		Intent reg = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.selnorio.sell.ui.custom.HouseRegCustomerActivity", reg.getComponent().getClassName());
		// Acceptance is kept per project and city pair: project 1 in another city still needs it,
		// while the second register tap here goes straight to registration.
		assertTrue(app().hasAddedRegXieyi(new CacheHouseXieyi("1", "sz")));
		assertFalse(app().hasAddedRegXieyi(new CacheHouseXieyi("1", "sh")));

		d.findViewById(R.id.layout_reg).performClick();
		assertEquals("com.selnorio.sell.ui.custom.HouseRegCustomerActivity",
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAgreementComesOverHttpsAndLeavesOtherLinksToOtherApps() {
		HouseDetailActvity d = detail("1", true);
		d.findViewById(R.id.layout_reg).performClick();
		Activity xieyi = AppDriver.next(500);
		android.webkit.WebView web = (android.webkit.WebView) xieyi.findViewById(R.id.webview);
		String agreement = shadowOf(web).getLastLoadedUrl();
		assertTrue(agreement, agreement.startsWith("https://"));
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

		// Returning true means the WebView keeps the agreement loaded and the link leaves through
		// a view intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.other-site.example/news.html"));
		assertEquals(agreement, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.other-site.example/news.html", browser.getDataString());

		// a link that no installed app opens
		shadowOf(app()).checkActivities(true);
		try {
			assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/chat"));
			assertFalse(xieyi.isFinishing());
		} finally {
			shadowOf(app()).checkActivities(false);
		}
	}

	@Test
	public void scannedCodesGoWhereTheirCallersExpect() throws Exception {
		MenuActivity menu = HomeTest.menu(false);
		String[] codes = { "user=100002", "group=7", "http://www.sales-api.example/news.html" };
		String[] screens = { "com.selnorio.sell.ui.im.IMUserInfoActivity",
				"com.selnorio.sell.ui.im.group.IMGroupHomeActivity", "com.selnorio.sell.ui.web.CommonWebActivity" };
		// Each code is drawn into a PNG in the cache directory and returned as the picked image;
		// the scanner must decode it, start the screen that kind of content belongs to and finish.
		for (int i = 0; i < codes.length; i++) {
			menu.findViewById(R.id.bt_right).performClick();
			CaptureActivity scan = (CaptureActivity) AppDriver.next(500);
			java.io.File png = new java.io.File(app().getCacheDir(), "code" + i + ".png");
			java.io.FileOutputStream out = new java.io.FileOutputStream(png);
			QrcodeUtil.create2DCode(codes[i], 300, 300).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			scan.findViewById(R.id.bt_pick_image).performClick();
			Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
			// The image picker is only recorded, not run; receiveResult delivers the file URI as
			// if the user had picked it.
			shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
			Intent next = shadowOf(app()).getNextStartedActivity();
			assertNotNull(codes[i], next);
			assertEquals(screens[i], next.getComponent().getClassName());
			assertTrue(scan.isFinishing());
		}
	}
}
