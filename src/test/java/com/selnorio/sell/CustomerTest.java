/*
 * Walks the customer screens against the shared backend with agent 1 signed in through the API.
 * Tests open screens with explicit intents or by tapping, read list rows by building each adapter
 * view anew, and check both what the screens show and what the API reports afterwards. The helpers
 * above the tests are static and package-visible so that other test classes can reuse them. Seeded
 * customers are reached by id and name, and several tests move their reports on, so each test
 * works on different customers.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.core.view.wheel.widget.WheelView;

import com.selnorio.sell.api.HttpApi;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.House;
import com.selnorio.sell.ui.custom.ApplyActivity;
import com.selnorio.sell.ui.custom.CustomerActivity;
import com.selnorio.sell.ui.custom.CustomerAddOrEditActivity;
import com.selnorio.sell.ui.custom.CustomerDateActivity;
import com.selnorio.sell.ui.custom.CustomerDetailActivity;
import com.selnorio.sell.ui.custom.CustomerRegHouseActivity;
import com.selnorio.sell.ui.custom.HouseCustomerActivity;
import com.selnorio.sell.ui.custom.HouseRegCustomerActivity;
import com.selnorio.sell.ui.custom.PreAddCustomerActivity;
import com.selnorio.sell.ui.house.HouseXieyiActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.backend.CustomerMethods;

/** Customers: the list, adding and editing, the detail, reports to projects and their progress. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@BeforeClass
	public static void startBackend() {
		// The backend has to exist before login() makes its API call.
		AppDriver.backend();
	}

	// ---- helpers shared with ReminderTest ----

	static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	static HttpApi api() {
		// The cast expects the app's API to be the HTTP one, so that calls reach the backend.
		return (HttpApi) app().getApi();
	}

	/**
	 * Signs in agent 1 (13800000001) as the login screen would, on a phone whose position is known
	 * (the menu's city lookup otherwise holds the app's task queue for its 10 s timeout).
	 */
	static void login() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.30);
		here.setLongitude(120.59);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		try {
			// The login answer is set as the app's current user, the state the login screen would
			// leave, without showing that screen.
			app().setUser(api().login("13800000001", "123456", false).getData());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static MenuActivity menu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Gives the menu's startup work 300 ms of fake time to run.
		AppDriver.idle(300);
		return menu;
	}

	static <T extends Activity> T open(Class<T> cls, String key, java.io.Serializable value) {
		// An explicit component, which AppDriver.start needs to find the class; a null key leaves
		// the intent without extras.
		Intent intent = new Intent(app(), cls);
		if (key != null) {
			intent.putExtra(key, value);
		}
		return AppDriver.start(intent);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T click(Activity from, int id) {
		from.findViewById(id).performClick();
		// Waits up to 3 s for the tap to start a screen; it returns null when none starts, and the
		// caller's type decides the cast.
		return (T) AppDriver.next(3000);
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
	}

	/** The texts of each row of the list, in order. */
	static List<String> rows(ListView lv) {
		// Each row is built fresh with getView(i, null, lv), so rows off screen count too, and its
		// visible texts are joined with |, giving for example a project name then its stage.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(lv.getAdapter().getView(i, null, lv), texts);
			out.add(String.join("|", texts));
		}
		return out;
	}

	static int row(ListView lv, String text) {
		List<String> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		// The error lists every row, which shows what the list held.
		throw new AssertionError(text + " not in " + rows);
	}

	static boolean shows(ListView lv, String text) {
		// Joining with a newline keeps a match from spanning two rows.
		return String.join("\n", rows(lv)).contains(text);
	}

	static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Unlike AppDriver.collect, hints are left out, so empty fields add nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	static String text(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return String.join("|", texts);
	}

	static void clickRow(ListView lv, String text) {
		int i = row(lv, text);
		// The view passed in is a fresh copy of the row, and the position and the id are both i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	static void longClickRow(ListView lv, String text) {
		int i = row(lv, text);
		// The listener gets a null view, so it has to work from the position alone.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
	}

	/** Taps a button of the app's confirm dialog (CustomDialogUtil) shown last. */
	static void answerDialog(boolean positive) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the app's custom confirm layout has these ids; the idle lets the button's work run.
		d.findViewById(positive ? R.id.dialog_positive : R.id.dialog_negative).performClick();
		AppDriver.idle(100);
	}

	static void waitToast(String text) {
		// showedToast looks at every toast shown so far, not only the latest, so an earlier toast
		// with the same text also passes.
		assertTrue("toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
				AppDriver.waitFor(() -> ShadowToast.showedToast(text)));
	}

	/** Picks a time on the date-time picker that the view opens, the given years from now. */
	static void pickTime(TextView view, int years) {
		view.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) d.findViewById(R.id.year);
		// The wheel index counts years from START_YEAR, so years = 1 selects next year and -1 last
		// year; the other wheels keep their positions.
		year.setCurrentItem(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + years
				- com.selnorio.sell.ui.custom.DateTimePickerDialog.getSTART_YEAR(), false);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
	}

	/** Hands the result the child screen finished with to the screen that started it. */
	static void returnResult(Activity parent, Activity child, Intent started) {
		// Robolectric does not pass results between activities by itself, so this reads the
		// child's result code and intent and delivers them.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static Client customer(String id) throws Exception {
		return api().getCustomerDetail(id).getData();
	}

	static House report(String cid, String projectName) throws Exception {
		// The first report whose project has that name; null when the customer has none.
		for (House h : customer(cid).getC_houses()) {
			if (projectName.equals(h.getName())) {
				return h;
			}
		}
		return null;
	}

	// ---- jobs ----

	@Test
	public void homeTilesFilterMyCustomersAndSearchFilterAndDeleteWork() throws Exception {
		login();
		MenuActivity menu = menu();
		// Each tile opens the list filtered to one stage: expected[i] holds the title, a customer
		// who shows and one who must not.
		int[] tiles = {R.id.layout_performance_report, R.id.layout_performance_visit, R.id.layout_performance_turnover};
		String[][] expected = {{"已报备", "刘洋", "王芳"}, {"已到访", "王芳", "刘洋"}, {"已认购", "陈静", "王芳"}};
		for (int i = 0; i < tiles.length; i++) {
			CustomerActivity list = click(menu, tiles[i]);
			ListView lv = list(list, R.id.client_list);
			String[] e = expected[i];
			assertTrue(AppDriver.waitFor(() -> shows(lv, e[1])));
			assertEquals(e[0], ((HeadNavigateView) list.findViewById(R.id.head_view)).getTv_center().getText().toString());
			assertFalse(shows(lv, e[2]));
		}

		CustomerActivity list = click(menu, R.id.view_entry_customer);
		ListView lv = list(list, R.id.client_list);
		assertTrue(AppDriver.waitFor(() -> shows(lv, "王芳") && shows(lv, "吴敏")));
		assertFalse(shows(lv, "周强"));
		// the title's popup: "未报备" keeps the customers with no report, with the report button
		HeadNavigateView head = (HeadNavigateView) list.findViewById(R.id.head_view);
		head.getTv_center().performClick();
		// The title's popup is the app's latest popup window; item 8 is the filter described
		// above, and item 0 goes back to all.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		shadowOf((ListView) pop.getContentView().findViewById(R.id.pop_select_list)).performItemClick(8);
		assertTrue(AppDriver.waitFor(() -> !shows(lv, "王芳")));
		assertEquals("未报备", head.getTv_center().getText().toString());
		// The unreported customer's row offers the report button.
		assertTrue(rows(lv).get(row(lv, "吴敏")).contains("报备"));
		head.getTv_center().performClick();
		shadowOf((ListView) pop.getContentView().findViewById(R.id.pop_select_list)).performItemClick(0);
		// keyword search by name, then by phone; clearing brings all back
		EditText search = (EditText) list.findViewById(R.id.search_input);
		search.setText("刘");
		list.findViewById(R.id.search).performClick();
		// A search by part of a name or by a full phone number each leaves one row.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 1 && shows(lv, "刘洋")));
		search.setText("13900000003");
		list.findViewById(R.id.search).performClick();
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 1 && shows(lv, "陈静")));
		search.setText("无此人");
		list.findViewById(R.id.search).performClick();
		// No match empties the list and shows the no-search-result text.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 0));
		assertEquals(list.getString(R.string.text_no_search_customer),
				((TextView) list.findViewById(R.id.tv_nodata)).getText().toString());
		list.findViewById(R.id.clear).performClick();
		assertTrue(AppDriver.waitFor(() -> shows(lv, "王芳") && shows(lv, "吴敏")));
		// long-press delete, cancelled then confirmed
		longClickRow(lv, "吴敏");
		// Cancelling keeps the customer; confirming deletes it on the server, as the empty search
		// by name shows.
		answerDialog(false);
		assertTrue(shows(lv, "吴敏"));
		longClickRow(lv, "吴敏");
		answerDialog(true);
		waitToast("删除成功");
		assertFalse(shows(lv, "吴敏"));
		assertTrue(api().getCustomerList("吴敏", "", "", 1, 20).isEmpty());
	}

	/** The phone's contacts: one contact (id 7) with a formatted number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.NUMBER});
				if ("7".equals(args[0])) {
					c.addRow(new Object[] {"7", ""});
					c.addRow(new Object[] {"7", "+86 139-1234-5678"});
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME});
			if (uri.getLastPathSegment().equals("7")) {
				c.addRow(new Object[] {"7", "何静"});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void quickReportFromContactsChecksTheFormSavesOpensTheCustomerAndEdits() throws Exception {
		login();
		// Registers the provider under the contacts authority, so the app's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		PreAddCustomerActivity pre = click(menu(), R.id.view_entry_quick_report);
		pre.findViewById(R.id.add_bg_contact).performClick();
		Intent pick = shadowOf(pre).getNextStartedActivityForResult().intent;
		// Drops the picker intent from the application's queue, so that AppDriver.next does not
		// start it later.
		shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Contact 8 has no row, so the app reports that the contact could not be read.
		shadowOf(pre).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		waitToast("获取联系人信息失败");
		shadowOf(pre).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		CustomerAddOrEditActivity form = (CustomerAddOrEditActivity) AppDriver.next(1000);
		EditText name = (EditText) form.findViewById(R.id.name);
		EditText phone = (EditText) form.findViewById(R.id.phone);
		assertTrue(AppDriver.waitFor(() -> name.getText().length() > 0));
		assertEquals("何静", name.getText().toString());
		// The app skips the empty number and keeps the digits after the country code: the
		// formatted number becomes 13912345678.
		assertEquals("13912345678", phone.getText().toString());

		name.setText("");
		form.findViewById(R.id.add).performClick();
		// An empty name, an empty phone and a ten-digit phone are each refused before saving.
		waitToast("请输入客户姓名");
		name.setText("何静");
		phone.setText("");
		form.findViewById(R.id.add).performClick();
		waitToast("请输入客户手机号码");
		phone.setText("1391234567");
		form.findViewById(R.id.add).performClick();
		waitToast("请输入正确的11位手机号码");
		phone.setText("13912345678");
		// Checking a region makes the intent line read budget, then region, then an empty room
		// type after the last comma.
		checkBox(form, R.id.layout_region, "姑苏区").setChecked(true);
		form.findViewById(R.id.add).performClick();
		// Saving finishes the form and opens the new customer's detail.
		CustomerDetailActivity detail = (CustomerDetailActivity) AppDriver.next(3000);
		assertTrue(form.isFinishing());
		TextView shownName = (TextView) detail.findViewById(R.id.name);
		assertTrue(AppDriver.waitFor(() -> "何静".equals(shownName.getText().toString())));
		assertEquals("0万-不限,姑苏区,", ((TextView) detail.findViewById(R.id.tv_intent)).getText().toString());

		// edit: the form comes filled, the change is saved and the detail reloads
		CustomerAddOrEditActivity edit = click(((HeadNavigateView) detail.findViewById(R.id.head_view)).getBtn_right());
		EditText editName = (EditText) edit.findViewById(R.id.name);
		assertTrue(AppDriver.waitFor(() -> editName.getText().length() > 0));
		// The edit form restores the checked region from the saved customer.
		assertTrue(checkBox(edit, R.id.layout_region, "姑苏区").isChecked());
		editName.setText("何静怡");
		checkBox(edit, R.id.layout_home_type, "二室").setChecked(true);
		edit.findViewById(R.id.add).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing));
		assertTrue(AppDriver.waitFor(() -> "何静怡".equals(shownName.getText().toString())));
		assertEquals("0万-不限,姑苏区,二室", ((TextView) detail.findViewById(R.id.tv_intent)).getText().toString());
		// The phone still matches one customer, so editing did not add a second one.
		assertEquals(1, api().getCustomerList("13912345678", "", "", 1, 20).size());
	}

	static CheckBox checkBox(Activity a, int group, String label) {
		List<View> found = new ArrayList<View>();
		// findViewsWithText needs an ArrayList, hence the cast through List<?>; the first view
		// with the label is taken, and an empty result throws.
		a.findViewById(group).findViewsWithText((ArrayList<View>) (List<?>) found, label, View.FIND_VIEWS_WITH_TEXT);
		return (CheckBox) found.get(0);
	}

	@Test
	public void customerDetailShowsIntentionProjectsLatestLogAndCallsAndTexts() {
		login();
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, "client_id", "1");
		TextView name = (TextView) detail.findViewById(R.id.name);
		assertTrue(AppDriver.waitFor(() -> "王芳".equals(name.getText().toString())));
		assertEquals("13900000001", ((TextView) detail.findViewById(R.id.phone)).getText().toString());
		assertEquals("100万-300万,姑苏区/工业园区,二室/三室", ((TextView) detail.findViewById(R.id.tv_intent)).getText().toString());
		ViewGroup projects = (ViewGroup) detail.findViewById(R.id.container);
		// Customer 1 has two reports; each child of the container is one project row with its
		// stage strip and action button.
		assertEquals(2, projects.getChildCount());
		assertTrue(text(projects.getChildAt(0)), text(projects.getChildAt(0)).contains("金鸡湖壹号"));
		assertTrue(text(projects.getChildAt(0)).contains("报备|已到访|认购|签约|结佣|申请认购"));
		assertTrue(text(projects.getChildAt(1)).contains("石湖湾花园"));
		assertTrue(text(projects.getChildAt(1)).contains("审核未通过|到访"));
		assertTrue(text(projects.getChildAt(1)).contains("申诉"));
		assertTrue(((TextView) detail.findViewById(R.id.tv_first_daily)).getText().toString().endsWith("约好周末再看一次"));
		// The reminder line stays hidden for this customer.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_first_notifiction).getVisibility());

		detail.findViewById(R.id.bt_call).performClick();
		// The call button asks first; confirming dials the customer's number.
		answerDialog(true);
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		detail.findViewById(R.id.bt_sms).performClick();
		// The message button opens a text to the same number.
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("13900000001"));
	}

	@Test
	public void registerOneCustomerThroughTheAgreementAndSeveralFromAProject() throws Exception {
		login();
		CustomerActivity list = open(CustomerActivity.class, null, null);
		ListView lv = list(list, R.id.client_list);
		assertTrue(AppDriver.waitFor(() -> shows(lv, "孙丽")));
		// The report button sits in the row the adapter builds, so it is clicked on that fresh
		// view.
		lv.getAdapter().getView(row(lv, "孙丽"), null, lv).findViewById(R.id.bt_reg).performClick();
		CustomerRegHouseActivity pick = (CustomerRegHouseActivity) AppDriver.next(1000);
		ListView houses = list(pick, R.id.listView);
		assertTrue(AppDriver.waitFor(() -> shows(houses, "相城未来城")));
		assertFalse(shows(houses, "浦江华府")); // a Shanghai project
		clickRow(houses, "相城未来城");
		// Confirming the project leads to its agreement page.
		answerDialog(true);
		HouseXieyiActivity agreement = (HouseXieyiActivity) AppDriver.next(1000);
		// The web view loads nothing here, so its page-finished callback is called by hand before
		// the next button is used.
		shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getWebViewClient()
				.onPageFinished((android.webkit.WebView) agreement.findViewById(R.id.webview), "");
		agreement.findViewById(R.id.bt_next).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已成功报备")));
		answerDialog(true);
		assertTrue(agreement.isFinishing());
		// The new report has status 1, and the customer's row then shows the project and its stage
		// together.
		assertEquals(1, report("5", "相城未来城").getStatus());
		assertTrue(rows(lv).toString(), AppDriver.waitFor(() -> rows(lv).get(row(lv, "孙丽")).contains("相城未来城|已报备")));

		// several customers from the project (agreement now accepted), then its customer list
		House project = null;
		// All projects in one page; the last one with the name is kept.
		for (House h : api().getSimpleHouseList(null, 1, Integer.MAX_VALUE)) {
			if ("相城未来城".equals(h.getName())) {
				project = h;
			}
		}
		HouseRegCustomerActivity reg = open(HouseRegCustomerActivity.class, "house", project);
		ListView mine = list(reg, R.id.client_list);
		assertTrue(AppDriver.waitFor(() -> shows(mine, "马超")));
		// The customer already reported to this project is not offered, and adding stays off until
		// a row is checked.
		assertFalse(shows(mine, "孙丽"));
		assertFalse(reg.findViewById(R.id.bt_add).isEnabled());
		for (String n : new String[] {"马超", "林峰"}) {
			((CheckBox) mine.getAdapter().getView(row(mine, n), null, mine).findViewById(R.id.checkbox_check)).setChecked(true);
		}
		// The counter text counts the two checked rows.
		assertEquals(reg.getString(R.string.text_reg_customer_num, 2), ((TextView) reg.findViewById(R.id.tv_reg_num)).getText().toString());
		reg.findViewById(R.id.bt_add).performClick();
		assertTrue(AppDriver.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已成功报备")));
		answerDialog(true);
		assertTrue(reg.isFinishing());
		HouseCustomerActivity theirs = open(HouseCustomerActivity.class, "house", project);
		ListView regd = list(theirs, R.id.client_list);
		assertTrue(AppDriver.waitFor(() -> shows(regd, "马超") && shows(regd, "林峰") && shows(regd, "孙丽")));
		// The project's customer list holds both new reports and the earlier ones, and leaves out
		// a customer who was not reported to it.
		assertTrue(rows(regd).get(row(regd, "刘洋")).contains("已报备"));
		assertFalse(shows(regd, "王芳"));
		clickRow(regd, "马超");
		assertEquals(CustomerDetailActivity.class, AppDriver.next(1000).getClass());
	}

	@Test
	public void bookAVisitRefusingAPastTimeThenAskForASubscription() throws Exception {
		login();
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, "client_id", "8");
		ViewGroup projects = (ViewGroup) detail.findViewById(R.id.container);
		assertTrue(AppDriver.waitFor(() -> projects.getChildCount() == 2));
		CustomerDateActivity date = click(projects.getChildAt(0).findViewById(R.id.bt_op));
		assertEquals("金鸡湖壹号", ((TextView) date.findViewById(R.id.tv_house)).getText().toString());
		TextView time = (TextView) date.findViewById(R.id.time);
		// A time one year back is refused on the client; one year ahead with a self visit goes
		// through.
		pickTime(time, -1);
		date.findViewById(R.id.add).performClick();
		waitToast("预约时间需晚于当前时间！");
		pickTime(time, 1);
		date.findViewById(R.id.radio_self).performClick();
		date.findViewById(R.id.add).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast() + time.getText(), AppDriver.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("预约到访已成功提交")));
		answerDialog(true);
		assertTrue(date.isFinishing());
		// The report moves to status 4, and the row's strip shows the booked stage.
		assertEquals(4, report("8", "金鸡湖壹号").getStatus());
		assertTrue(AppDriver.waitFor(() -> text(projects.getChildAt(0)).contains("报备|预约到访|认购")));
		assertTrue(text(projects.getChildAt(0)).contains("自行到访"));

		// the second project takes only accompanied visits; subscription after the visit
		View second = projects.getChildAt(1);
		assertTrue(text(second).contains("申请认购"));
		// The second project's button asks for the subscription at once, with no form, and moves
		// the report to status 7.
		second.findViewById(R.id.bt_op).performClick();
		waitToast("提交成功");
		assertTrue(AppDriver.waitFor(() -> text(projects.getChildAt(1)).contains("到访|申请认购|签约")));
		assertEquals(7, report("8", "石湖湾花园").getStatus());
	}

	static <T extends Activity> T click(View button) {
		// Same as click(Activity, int), for views reached inside rows rather than by id on the
		// screen.
		button.performClick();
		@SuppressWarnings("unchecked")
		T next = (T) AppDriver.next(3000);
		return next;
	}

	@Test
	public void signCommissionAppealAndProofPhotoWithTheOperationLog() throws Exception {
		login();
		CustomerDetailActivity signing = open(CustomerDetailActivity.class, "client_id", "9");
		ViewGroup one = (ViewGroup) signing.findViewById(R.id.container);
		assertTrue(AppDriver.waitFor(() -> one.getChildCount() == 1));
		assertTrue(text(one).contains("申请签约"));
		// Customer 9's only report asks to sign with one tap, which moves it to status 10.
		one.getChildAt(0).findViewById(R.id.bt_op).performClick();
		assertTrue(AppDriver.waitFor(() -> text(one).contains("认购|申请签约|结佣")));
		assertEquals(10, report("9", "相城未来城").getStatus());

		CustomerDetailActivity detail = open(CustomerDetailActivity.class, "client_id", "4");
		ViewGroup projects = (ViewGroup) detail.findViewById(R.id.container);
		assertTrue(AppDriver.waitFor(() -> projects.getChildCount() == 2));
		// not subscribed (8): an appeal, whose reason may not be empty
		assertTrue(text(projects.getChildAt(0)).contains("未认购"));
		// The action button of the not-subscribed row opens the apply screen.
		ApplyActivity apply = click(projects.getChildAt(0).findViewById(R.id.bt_op));
		apply.findViewById(R.id.btn_shensu).performClick();
		waitToast("请填写申诉理由");
		((EditText) apply.findViewById(R.id.et_content)).setText("客户已交定金");
		apply.findViewById(R.id.btn_shensu).performClick();
		waitToast("申诉已提交");
		assertTrue(apply.isFinishing());
		assertTrue(AppDriver.waitFor(() -> text(projects.getChildAt(0)).contains("申诉处理中")));
		// While an appeal is pending, the row's action button is hidden.
		assertEquals(View.GONE, projects.getChildAt(0).findViewById(R.id.bt_op).getVisibility());

		// signed (12): ask for the commission
		projects.getChildAt(1).findViewById(R.id.bt_op).performClick();
		// After the commission request the row has no action button left.
		assertTrue(AppDriver.waitFor(() -> text(projects.getChildAt(1)).contains("申请结佣")
				&& projects.getChildAt(1).findViewById(R.id.bt_op).getVisibility() == View.GONE));
		// a proof photo: the album, then the cropper, then the upload
		projects.getChildAt(1).findViewById(R.id.bt_upload).performClick();
		// Item 1 of the source dialog opens the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(detail).getNextStartedActivityForResult().intent;
		File picked = new File(app().getCacheDir(), "picked.jpg");
		// An empty file is enough here; its path is what the crop intent has to carry.
		new FileOutputStream(picked).close();
		shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(picked.getPath(), crop.getData().getPath());
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		// No cropper runs, so the test writes the photo bytes where EXTRA_OUTPUT points and then
		// hands back the crop result.
		File out = new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream o = new FileOutputStream(out)) {
			o.write(photo);
		}
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitToast("上传成功");
		CustomerMethods.Data data = (CustomerMethods.Data) AppDriver.backend().store().areas.get("customer");
		// The store keeps the uploaded file byte for byte under customer 4.
		assertArrayEquals(photo, data.certificates("4", "3").get(0));

		// the operation log, opened again: the newest line, and all of them after "more"
		ViewGroup again = (ViewGroup) open(CustomerDetailActivity.class, "client_id", "4").findViewById(R.id.container);
		assertTrue(AppDriver.waitFor(() -> again.getChildCount() == 2));
		// Opened again, the row shows only the newest log entry until the more button is tapped.
		View row = again.getChildAt(1);
		assertTrue(text(row.findViewById(R.id.op_list)).contains("上传凭证"));
		assertFalse(text(row.findViewById(R.id.op_list)).contains("申请结佣"));
		row.findViewById(R.id.layout_getmore).performClick();
		assertTrue(text(row.findViewById(R.id.op_list)).contains("申请结佣"));
	}
}
