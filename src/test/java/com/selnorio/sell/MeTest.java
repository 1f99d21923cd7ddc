/*
 * Drives the app's me tab and the screens reached from it (settings, feedback, QR code and
 * sharing, messages, push notification taps) under Robolectric against the test backend. Each test
 * reaches its screen in one of two ways: meTab starts the menu with saved credentials and switches
 * to the me tab, while login signs in through the app's api so that activities built directly
 * already find a current user. The backend store is shared by every test in the class, so a test
 * that edits an account's data puts the seeded value back. pushStarted reads the push service's
 * state from its registered receiver, and logout and the settings toggle are checked through it.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rick.apn.client.Constants;
import cn.rick.apn.client.dto.NotificationData;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.apn.APNActivity;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.me.MeActivity;
import com.selnorio.sell.ui.me.MyqrcodeActivity;
import com.selnorio.sell.ui.me.SettingActivity;
import com.selnorio.sell.ui.me.ShareAppActivity;
import com.selnorio.sell.ui.msg.MessageActvity;
import com.selnorio.sell.ui.user.FeedbackActivity;
import com.selnorio.sell.ui.user.UserBaseinfoActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.Store;

/** The me tab, settings, messages and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@BeforeClass
	public static void startBackend() {
		// Runs before any test so the backend is up before the first activity calls it.
		AppDriver.backend();
	}

	static FyApplication app() {
		// The cast gives the tests FyApplication's api, user, credential and push accessors.
		return (FyApplication) AppDriver.app();
	}

	/** Starts the app (with saved credentials when a phone is given) and opens the me tab. */
	static MenuActivity meTab(String phone) {
		MenuActivity menu = AppDriver.menu(phone);
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_me);
		// Checking rb_me switches pages through the group's change listener; the idle gives the
		// page time to attach and start its load before the dialog wait below.
		AppDriver.idle(1000);
		// the tab's loading dialog keeps a person's fingers off the page until the user is loaded
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return menu;
	}

	/** An agent of its own, logged in through the app's api (for screens opened directly). */
	static Store.Account login(String phone) throws Exception {
		// Reuses a seeded account when the phone exists; otherwise it creates one with a fixed
		// password, and the login below reads a.password, so both paths sign in the same way.
		Store.Account a = AppDriver.backend().store().byPhone(phone);
		if (a == null) {
			a = AppDriver.backend().store().addUser(phone, "123456", null);
		}
		LoginResultInfo r = app().getApi().login(phone, a.password, false);
		// Sets the returned data as the app's current user, which activities built with
		// Robolectric.buildActivity read on setup.
		app().setUser(r.getData());
		return a;
	}

	/** Clicks the view, or the header's right button for id 0. */
	static void click(Activity a, int id) {
		(id == 0 ? ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right() : a.findViewById(id)).performClick();
	}

	static void clickDialogButton(int id) {
		// Precondition: the previous click opened a dialog; with none shown, the lookup below
		// fails on null.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		// Lets the button's handler and anything it posts run before the caller asserts.
		AppDriver.idle(200);
	}

	/** Drags the view down far enough to start its pull-to-refresh, as a finger would. */
	static void pullDown(View v) {
		// Every event shares one down and event time t, and x stays at 100, so only the vertical
		// travel differs between the steps.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 700 };
		// The events go straight to the view's onTouchEvent, so parents and their touch
		// interception never see the gesture.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
		// The second move jumps from 60 to 700, a 640-pixel drag in one step, and the release
		// below happens at that same y.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[2], 0));
	}

	static boolean pushStarted() {
		// A running push service has a receiver registered for the account-change action; an empty
		// list means nothing listens, which the tests read as push stopped.
		String action = Constants.getActionPullaccountChange(app());
		return !shadowOf(app()).getReceiversForIntent(new Intent(action)).isEmpty();
	}

	@Test
	public void loggedOutMeTabOffersLoginAndHidesLogout() {
		// A null phone starts the app with no saved credentials, so the tab renders logged out.
		MenuActivity menu = meTab(null);
		List<String> texts = AppDriver.texts(menu);
		assertTrue(texts.toString(), texts.contains("您还未登录") && texts.contains("马上登录"));
		assertEquals(View.GONE, menu.findViewById(R.id.logout).getVisibility());
		// While logged out the card entry only toasts and starts nothing.
		click(menu, R.id.my_card);
		assertEquals("请先登录哦!", ShadowToast.getTextOfLatestToast());
		click(menu, R.id.tv_login);
		// next(500) gives the activity started within 500 ms, here from the login entry.
		assertEquals(LoginActivity.class, AppDriver.next(500).getClass());
		// the older me screen hears only the app's own refresh, not one from elsewhere
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// This action string is sent with no package or suffix.
		app().sendBroadcast(new Intent("com.selnorio.action.refresh_user"));
		AppDriver.idle(200);
		assertTrue(AppDriver.texts(me).contains("您还未登录"));
	}

	@Test
	public void meTabShowsTheProfileAndPullDownReloadsIt() throws Exception {
		// The seeded account is read first so the expected nickname and money come from the same
		// data the backend serves.
		Store.Account me = AppDriver.backend().store().byPhone("13800000001");
		MenuActivity menu = meTab("13800000001");
		List<String> texts = AppDriver.texts(menu);
		assertTrue(texts.toString(), texts.contains(me.user.optString("u_nickname")));
		assertTrue(texts.contains("苏州置业顾问有限公司置业顾问"));
		// Balance is salary earned minus cash taken, e.g. getsalary 3000 and totalcash 1000 must
		// show as "￥2000".
		int balance = me.user.optJSONObject("salaryinfo").optInt("getsalary")
				- me.user.optJSONObject("cashinfo").optInt("totalcash");
		assertEquals("￥" + balance, ((TextView) menu.findViewById(R.id.tv_account)).getText().toString());
		// A logged-in me tab has started push, so its receiver is registered.
		assertTrue(pushStarted());

		synchronized (AppDriver.backend().store()) {
			// The edit is made under the store's monitor, the same lock used for the restore
			// below.
			me.user.getJSONObject("creditinfo").put("creditgrade", 4);
		}
		pullDown(menu.findViewById(R.id.scrollView));
		// The wait's result is kept rather than asserted at once, so the grade is set back to 2
		// even when the reload never shows 4 and later tests keep the seeded value.
		boolean reloaded = AppDriver.waitFor(() -> "4".equals(((TextView) menu.findViewById(R.id.tv_level)).getText().toString()));
		synchronized (AppDriver.backend().store()) {
			me.user.getJSONObject("creditinfo").put("creditgrade", 2);
		}
		assertTrue(reloaded);

		// Tapping the profile block opens the base-info screen.
		click(menu, R.id.info_layout);
		assertEquals(UserBaseinfoActivity.class, AppDriver.next(500).getClass());
	}

	@Test
	public void signInAddsItsPointsOnceADay() throws Exception {
		// login gives the account object so its points can be read from the store; meTab then
		// opens the tab as that same phone.
		Store.Account a = login("13800000011");
		MenuActivity menu = meTab("13800000011");
		TextView sign = (TextView) menu.findViewById(R.id.tv_login);
		// A fresh account has not signed in today, so the label offers five points.
		assertEquals("签到+5", sign.getText().toString());
		sign.performClick();
		// The label hides once the sign call succeeds, which marks when the toast and points are
		// ready.
		assertTrue(AppDriver.waitFor(() -> sign.getVisibility() == View.GONE));
		assertEquals(app().getString(R.string.text_sign_success), ShadowToast.getTextOfLatestToast());
		assertEquals("5", ((TextView) menu.findViewById(R.id.tv_integral)).getText().toString());
		assertEquals(5, a.user.optJSONObject("pointinfo").optInt("totalusablepoint"));
		// A second sign on the same day goes through the api directly, returns result 0 and adds
		// nothing, so the total stays at 5.
		assertEquals(0, app().getApi().sign().getResult());
		assertEquals(5, a.user.optJSONObject("pointinfo").optInt("totalusablepoint"));
	}

	@Test
	public void logoutClearsTheUserAndStopsPushAndIm() {
		MenuActivity menu = meTab("13800000001");
		assertTrue(pushStarted());
		click(menu, R.id.logout);
		clickDialogButton(R.id.dialog_positive);
		assertNull(app().getLoginUser());
		// Logout keeps the phone for the next login but clears the password to an empty string.
		assertEquals("13800000001", app().getUsername());
		assertEquals("", app().getPassword());
		// The push manager is dropped and its receiver unregistered, and the IM pull account is
		// blanked too.
		assertNull(app().getPullServiceManager());
		assertFalse(pushStarted());
		assertEquals("", IMManager.getIMManager().getPullAccount().getUsername());
		assertTrue(AppDriver.texts(menu).contains("您还未登录"));
	}

	@Test
	public void settingsKeepTheTogglesAndCheckForAnUpdate() throws Exception {
		login("13800000001");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox noImages = (CheckBox) s.findViewById(R.id.enable_img_box);
		CheckBox push = (CheckBox) s.findViewById(R.id.push_msg_box);
		// The box starts unchecked while images are enabled, so checking it turns images off.
		assertFalse(noImages.isChecked());
		noImages.performClick();
		assertFalse(app().isEnableImg());
		// Turning push off drops the push manager; the second click turns it on again and the
		// receiver is registered anew.
		push.performClick();
		assertFalse(app().isEnablePushNotification());
		assertNull(app().getPullServiceManager());
		push.performClick();
		assertTrue(pushStarted());

		click(s, R.id.check_version);
		// The update check runs off the main thread, so the test waits for an alert dialog titled
		// with the version the backend offers.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本 1.1.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
	}

	@Test
	public void settingsMeasureAndClearTheCacheAndOpenTheirPages() throws Exception {
		login("13800000001");
		// 2048 zero bytes are written into the app's temp directory so the measured size is in the
		// K range when the screen opens.
		java.io.File dir = new java.io.File(cn.rick.core.constant.CorePreferences.getAppTmpSDPath());
		java.nio.file.Files.write(new java.io.File(dir, "cached.bin").toPath(), new byte[2048]);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) s.findViewById(R.id.txt_clear_cache);
		// The size text is filled after setup, so the test waits until it carries a K unit.
		assertTrue(AppDriver.waitFor(() -> size.getText().toString().contains("K")));
		click(s, R.id.clear_cache);
		clickDialogButton(R.id.dialog_positive);
		String cleared = s.getString(R.string.text_clear);
		assertTrue(AppDriver.waitFor(() -> cleared.equals(ShadowToast.getTextOfLatestToast())));
		// After the confirmed clear the size text is empty and the file written above is gone.
		assertEquals("", size.getText().toString());
		assertFalse(new java.io.File(dir, "cached.bin").exists());

		click(s, R.id.tv_xieyi);
		// getNextStartedActivity consumes the intent, so the about page's intent read below is the
		// one that follows this one.
		Intent page = shadowOf(s).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
		// Both pages open the common web screen, told apart only by the c= query ending their URL.
		assertTrue(page.getStringExtra(CommonWebActivity.INTENT_URL).endsWith("c=xieyi"));
		click(s, R.id.about);
		assertTrue(shadowOf(s).getNextStartedActivity().getStringExtra(CommonWebActivity.INTENT_URL).endsWith("c=about"));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSentOtherwise() throws Exception {
		login("13800000001");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.feedback);
		FeedbackActivity f = (FeedbackActivity) AppDriver.next(500);
		// Submitting with no text is refused with a toast and the screen stays open.
		click(f, R.id.btn_shensu);
		assertEquals("请填写返回内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_content)).setText("希望增加楼盘对比");
		click(f, R.id.btn_shensu);
		// A filled submit is sent to the backend and the screen finishes itself on success.
		assertTrue(AppDriver.waitFor(f::isFinishing));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myQrCodeAndShareTheApp() throws Exception {
		login("13800000001");
		MyqrcodeActivity q = Robolectric.buildActivity(MyqrcodeActivity.class).setup().get();
		// The QR image must have a drawable once setup ends, and the store name from the user's
		// data must be shown.
		assertNotNull(((ImageView) q.findViewById(R.id.iv_my_qrcode_big)).getDrawable());
		assertTrue(AppDriver.texts(q).contains("苏州园区门店"));

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.share_app);
		ShareAppActivity share = (ShareAppActivity) AppDriver.next(500);
		assertNotNull(((ImageView) share.findViewById(R.id.iv_qrcode)).getDrawable());
		// Id 0 clicks the share screen's header right button, which opens the share panel as a
		// dialog.
		click(share, 0);
		Dialog panel = ShadowDialog.getLatestDialog();
		panel.findViewById(R.id.share_other).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		// The "other" choice starts a chooser; the real send intent rides inside it as
		// EXTRA_INTENT and its text carries the download link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("c=download"));
	}

	@Test
	public void messagesListAndALinkOrProjectMessageOpensItsPage() {
		MenuActivity menu = meTab("13800000001");
		click(menu, R.id.my_message);
		MessageActvity m = (MessageActvity) AppDriver.next(500);
		// The list view is taken from inside the pull-to-refresh wrapper, since rows and clicks
		// belong to the inner list.
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.list)).getActureListView();
		// The backend holds three messages for this user; the count is awaited because they load
		// asynchronously.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3));
		assertTrue(AppDriver.texts(m).containsAll(java.util.Arrays.asList("金鸡湖壹号加推", "佣金已结算", "欢迎使用乐房经纪人")));
		// Row 0 is a project message and opens that house's detail with id "1".
		shadowOf(list).performItemClick(0);
		Intent house = shadowOf(m).getNextStartedActivity();
		assertEquals(HouseDetailActvity.class.getName(), house.getComponent().getClassName());
		assertEquals("1", house.getStringExtra("id"));
		shadowOf(list).performItemClick(1);
		// Row 1 starts nothing; row 2 is a link message whose URL ends in c=about.
		assertNull(shadowOf(m).getNextStartedActivity());
		shadowOf(list).performItemClick(2);
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra(CommonWebActivity.INTENT_URL).endsWith("c=about"));
	}

	private static Intent tapNotification(String uri) {
		Intent intent = new Intent(app(), APNActivity.class);
		// The payload is a JSON string under NOTIFICATION_DATA.
		intent.putExtra("NOTIFICATION_DATA", new NotificationData(uri));
		APNActivity apn = AppDriver.start(intent);
		// APNActivity finishes as soon as it has routed the tap, and the returned intent is the
		// one it started from the application context.
		assertTrue(apn.isFinishing());
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void aNotificationTapOpensTheWebPageTheHouseOrTheMenu() {
		// A "link" type opens the web screen with the payload's o value as its URL.
		Intent web = tapNotification("{\"t\":\"link\",\"o\":\"http://www.sellapp.example/a.html\"}");
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.sellapp.example/a.html", web.getStringExtra(CommonWebActivity.INTENT_URL));
		// A "PROJECT" type opens the house detail with o as the house id.
		Intent house = tapNotification("{\"t\":\"PROJECT\",\"o\":\"7\"}");
		assertEquals(HouseDetailActvity.class.getName(), house.getComponent().getClassName());
		assertEquals("7", house.getStringExtra("id"));
		// Any other type, and a payload that is not JSON at all, fall back to the main menu.
		assertEquals(MenuActivity.class.getName(), tapNotification("{\"t\":\"notice\",\"o\":\"\"}").getComponent().getClassName());
		assertEquals(MenuActivity.class.getName(), tapNotification("not json").getComponent().getClassName());
	}
}
