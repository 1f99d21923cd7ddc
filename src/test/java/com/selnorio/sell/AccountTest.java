/*
 * Drives the account screens under Robolectric against the backend that AppDriver starts once,
 * checking each result both on screen and in the backend's store. Each test builds or reaches an
 * activity, types into views by id, taps them, and then checks toasts, the screens that were
 * started and the account records the store keeps. Screens that were started are picked up with
 * AppDriver.next, and results that depend on a request are awaited with AppDriver.waitFor instead
 * of asserted at once, because the app's requests run off the main looper. The tests share one
 * store, so most of them work on an account of their own, keyed by a distinct phone number.
 */
package com.selnorio.sell;

import static com.selnorio.sell.MeTest.app;
import static com.selnorio.sell.MeTest.click;
import static com.selnorio.sell.MeTest.clickDialogButton;
import static com.selnorio.sell.MeTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.api.HttpApi;
import com.selnorio.sell.model.ExperienceInfo;
import com.selnorio.sell.model.RegisterInfo;
import com.selnorio.sell.ui.user.AddCardActivity;
import com.selnorio.sell.ui.user.CardListActivity;
import com.selnorio.sell.ui.user.EditExperienceActivity;
import com.selnorio.sell.ui.user.EditUserActivity;
import com.selnorio.sell.ui.user.ExperienceActivity;
import com.selnorio.sell.ui.user.RegisterActivity;
import com.selnorio.sell.ui.user.ResetMobileActivity;
import com.selnorio.sell.ui.user.ResetPwdActivity;
import com.selnorio.sell.ui.user.SelectCardListActivity;
import com.selnorio.sell.ui.user.TeamActivity;
import com.selnorio.sell.ui.user.UserBaseinfoActivity;
import com.selnorio.sell.ui.user.UserCashActivity;
import com.selnorio.sell.ui.user.UserLevelActivity;
import com.selnorio.sell.ui.user.UserMoneyActivity;
import com.selnorio.sell.ui.user.UserPointActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import stub.backend.MyMethods;
import stub.backend.Store;

/** The agent's account: register, passwords, mobile, profile, work experience, cards, wallet, records, team. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before any activity is built, so the API system properties already point at the backend
	 * when the app first reads them.
	 */
	@BeforeClass
	public static void startBackend() {
		AppDriver.backend();
	}

	/**
	 * Casts without a check, so the id must name an EditText on that screen; setText fires the
	 * field's text watchers as typing would.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for EditText too, since it extends TextView; the result is the current text, never the
	 * hint.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so if a later toast replaces the expected one before a
	 * check, this returns false after the 10 s wait.
	 */
	private static boolean toasted(String text) {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks for an SMS code with the screen's button and reads it where the stand-in gateway keeps it. */
	private static String smsCode(Activity a, int button, String phone) {
		// The click sends the code request, and waiting for the confirmation toast makes sure the
		// backend has answered before its store is read.
		a.findViewById(button).performClick();
		assertTrue(toasted("验证码已发送，请注意查收"));
		return MyMethods.smsCode(AppDriver.backend().store(), phone);
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView, whose adapter gives the row count.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	/**
	 * True once the adapter holds exactly n rows; a list that passes n and stays there keeps
	 * waiting until the timeout.
	 */
	private static boolean rows(Activity a, int n) {
		return AppDriver.waitFor(() -> list(a).getAdapter().getCount() == n);
	}

	@Test
	public void registerRefusesBadInputAndLogsTheNewUserIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		RegisterActivity reg = (RegisterActivity) AppDriver.next(500);
		type(reg, R.id.truename, "王芳");
		// A seven-digit number is refused on the client before any SMS request, so the latest
		// toast is checked at once without waiting.
		type(reg, R.id.phone, "1390000");
		click(reg, R.id.get_verifycode);
		assertEquals(reg.getString(R.string.msg_phone_invalidate), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone, "13900000021");
		String code = smsCode(reg, R.id.get_verifycode, "13900000021");
		// Picks a code that surely differs from the real one: a real code of 111111 gets 222222,
		// any other gets 111111; the backend, not the form, refuses it at the submit below.
		type(reg, R.id.verify_code, code.equals("111111") ? "222222" : "111111");
		type(reg, R.id.password, "abc123");
		// The confirmation differs from the password, so submit stops with the mismatch toast
		// before any request is sent.
		type(reg, R.id.confirm_password, "abc124");
		click(reg, R.id.submit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.confirm_password, "abc123");
		CheckBox agree = (CheckBox) reg.findViewById(R.id.checkbox_xieyi);
		// With the agreement box unchecked, submit is blocked on the client as well.
		agree.setChecked(false);
		click(reg, R.id.submit);
		assertEquals("只有同意《服务协议》才能注册哦！", ShadowToast.getTextOfLatestToast());
		agree.setChecked(true);
		click(reg, R.id.submit);
		// Every client check passes now, so this toast comes from the backend and has to be waited
		// for.
		assertTrue(toasted("验证码错误"));

		type(reg, R.id.verify_code, code);
		type(reg, R.id.et_recommend, "a100001"); // agent 1's code, typed in lower case
		click(reg, R.id.submit);
		// A successful registration finishes the register screen and the login screen under it,
		// which reports RESULT_OK to its caller.
		assertTrue(AppDriver.waitFor(login::isFinishing));
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The new user is logged in with the typed password, and the backend stored that same
		// password.
		assertEquals("13900000021", app().getLoginUser().getU_username());
		assertEquals("abc123", app().getPassword());
		assertEquals("abc123", AppDriver.backend().store().byPhone("13900000021").password);
		// Signing in as the agent whose code was typed shows that the lower-case code still tied
		// the new user to that agent's team.
		login("13800000001");
		TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(team).contains("王芳")));
	}

	@Test
	public void passwordsTravelInTheRequestBodyNotInTheUrl() throws Exception {
		List<String> urls = new ArrayList<String>();
		// Port 0 lets the system choose a free port; this server answers every path with result 0
		// and records each request URI, query string included.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			urls.add(ex.getRequestURI().toString());
			byte[] body = "{\"result\":0,\"msg\":\"\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// The previous API URL is saved so that the finally block can restore it for the tests
		// that follow on the shared backend.
		String api = System.getProperty("selnorio.api.url");
		System.setProperty("selnorio.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
		try {
			// Four calls, each carrying the same password, go to the recording server.
			HttpApi http = new HttpApi(null, app());
			http.login("13900000041", "secret41", true);
			http.resetPassword("13900000041", "secret41", "1234");
			http.updateUserMobile("13900000042", "secret41", "1234");
			RegisterInfo info = new RegisterInfo();
			info.setPassword("secret41");
			http.register(info);
		} finally {
			System.setProperty("selnorio.api.url", api);
			server.stop(0);
		}
		// One URI per call shows each call reached the server; none may contain the password text,
		// so it has to travel in the body.
		assertEquals(4, urls.size());
		for (String url : urls) {
			assertFalse(url, url.contains("secret41"));
		}
	}

	@Test
	public void forgotAndChangedPasswordAndANewMobileNeedTheSmsCode() throws Exception {
		// A fresh account; a is the live record in the store, so its password field shows each
		// change the backend makes.
		Store.Account a = AppDriver.backend().store().addUser("13900000031", "123456", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget_pwd);
		ResetPwdActivity forgot = (ResetPwdActivity) AppDriver.next(500);
		// Opened from the login screen, the reset screen gets type 0 in its intent.
		assertEquals(0, forgot.getIntent().getIntExtra(ResetPwdActivity.INTENT_TYPE, -1));
		type(forgot, R.id.phone_num, "13900000031");
		type(forgot, R.id.verify_code, smsCode(forgot, R.id.get_verifycode, "13900000031"));
		type(forgot, R.id.password, "654321");
		type(forgot, R.id.confirm_password, "654321");
		click(forgot, R.id.submit);
		assertTrue(AppDriver.waitFor(forgot::isFinishing));
		assertEquals("654321", a.password);
		// The app also keeps the new password as its saved one.
		assertEquals("654321", app().getPassword());

		login("13900000031");
		UserBaseinfoActivity info = Robolectric.buildActivity(UserBaseinfoActivity.class).setup().get();
		click(info, R.id.layout_changepassword);
		ResetPwdActivity change = (ResetPwdActivity) AppDriver.next(500);
		// Opened from the profile, the screen fills in the logged-in phone and locks the field.
		assertFalse(change.findViewById(R.id.phone_num).isEnabled());
		assertEquals("13900000031", text(change, R.id.phone_num));
		String code = smsCode(change, R.id.get_verifycode, "13900000031");
		// As in the register test, a code that surely differs from the real one, so the backend
		// refuses it.
		type(change, R.id.verify_code, code.equals("111111") ? "222222" : "111111");
		type(change, R.id.password, "777777");
		type(change, R.id.confirm_password, "777777");
		click(change, R.id.submit);
		assertTrue(toasted("验证码错误"));
		type(change, R.id.verify_code, code);
		click(change, R.id.submit);
		assertTrue(AppDriver.waitFor(change::isFinishing));
		assertEquals("777777", a.password);

		click(info, R.id.layout_mobile);
		ResetMobileActivity mobile = (ResetMobileActivity) AppDriver.next(500);
		assertTrue(AppDriver.texts(mobile).toString(), AppDriver.texts(mobile).contains("13900000031"));
		type(mobile, R.id.phone_num, "13900000032");
		type(mobile, R.id.verify_code, smsCode(mobile, R.id.get_verifycode, "13900000032"));
		// The password is 777777 by now, so the old 123456 is refused by the backend.
		type(mobile, R.id.password, "123456");
		click(mobile, R.id.submit);
		assertTrue(toasted("密码错误"));
		type(mobile, R.id.password, "777777");
		click(mobile, R.id.submit);
		assertTrue(AppDriver.waitFor(mobile::isFinishing));
		// The new mobile becomes the username in the store and in the app, and the profile screen
		// that stayed open shows it.
		assertEquals("13900000032", a.user.optString("u_username"));
		assertEquals("13900000032", app().getUsername());
		assertEquals("13900000032", text(info, R.id.tv_mobile));
	}

	@Test
	public void profileShowsTheDetailsAndChangesAvatarNicknameIdAndGender() throws Exception {
		Store.Account a = login("13900000041");
		UserBaseinfoActivity info = Robolectric.buildActivity(UserBaseinfoActivity.class).setup().get();
		// A new account shows its phone, a placeholder for the unknown gender and the prompt to
		// bind a store.
		assertTrue(AppDriver.texts(info).containsAll(Arrays.asList("13900000041", "未知", "去绑定门店")));

		click(info, R.id.layout_avatar);
		// Item 1 of the avatar dialog opens the album for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG gives real image bytes, whose length the upload check compares below.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] picture = png.toByteArray();
		// Both files go in the app's temporary folder: album.png is the picked picture, and
		// photo_crop.jpg is the file the app reads as the cropper's output.
		File tmp = new File(cn.rick.core.constant.CorePreferences.getAppTmpSDPath());
		File chosen = new File(tmp, "album.png");
		Files.write(chosen.toPath(), picture);
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// After the album result the app asks for a crop with request code 14.
		assertEquals(14, crop.requestCode);
		// No cropper runs here, so its output file is written before the crop result is handed
		// back.
		Files.write(new File(tmp, "photo_crop.jpg").toPath(), picture);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(toasted(info.getString(R.string.text_update_success)));
		// The avatar URL saved in the store serves the uploaded file; counting its bytes must give
		// the length of the PNG written above.
		String url = a.user.optString("u_avater");
		try (InputStream in = new URL(url).openStream()) {
			int n = 0;
			while (in.read() >= 0) {
				n++;
			}
			assertEquals(picture.length, n);
		}

		click(info, 0);
		EditUserActivity edit = (EditUserActivity) AppDriver.next(500);
		type(edit, R.id.et_nickname, "小王");
		type(edit, R.id.et_id, "110105194912310021");
		click(edit, R.id.submit);
		// The first ID number is refused; the same digits with X as the last character pass.
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_id, "11010519491231002X");
		((RadioButton) edit.findViewById(R.id.radio_female)).setChecked(true);
		click(edit, R.id.submit);
		assertTrue(AppDriver.waitFor(edit::isFinishing));
		// The ID reaches the store, and the profile screen shows the new gender and nickname.
		assertEquals("11010519491231002X", a.user.optString("u_idnum"));
		assertTrue(AppDriver.texts(info).containsAll(Arrays.asList("女", "小王")));
	}

	/**
	 * The month is zero-based, as in DatePickerDialog, so pickMonth(a, id, 2016, 2) shows 201603;
	 * the day is always 1, and the 100 ms idle lets the dialog's callback update the screen.
	 */
	private static void pickMonth(Activity a, int layout, int year, int month) {
		a.findViewById(layout).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
	}

	@Test
	public void workExperienceIsListedAddedEditedAndDeleted() throws Exception {
		Store.Account a = login("13900000051");
		UserBaseinfoActivity info = Robolectric.buildActivity(UserBaseinfoActivity.class).setup().get();
		click(info, R.id.layout_experience);
		ExperienceActivity list = (ExperienceActivity) AppDriver.next(500);
		// A new account has no experience, so the empty-list layout shows.
		assertTrue(AppDriver.waitFor(() -> list.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE));

		click(list, 0);
		EditExperienceActivity add = (EditExperienceActivity) AppDriver.next(500);
		type(add, R.id.et_company, "苏州安居地产");
		type(add, R.id.et_position, "销售");
		type(add, R.id.et_description, "新房销售");
		pickMonth(add, R.id.layout_startyearmonth, 2016, 2);
		// An end month before the start month is refused when adding.
		pickMonth(add, R.id.layout_endyearmonth, 2015, 0);
		assertEquals("201603", text(add, R.id.tv_startyearmonth));
		click(add, R.id.bt_add);
		assertEquals("开始时间不能晚于结束时间哦", ShadowToast.getTextOfLatestToast());
		// Tapping the end month again switches it to the open-ended label, which is stored as
		// endtime 0.
		click(add, R.id.layout_endyearmonth);
		assertEquals("至今", text(add, R.id.tv_endyearmonth));
		click(add, R.id.bt_add);
		assertTrue(AppDriver.waitFor(add::isFinishing));
		assertTrue(rows(list, 1));
		assertEquals("0", a.user.optJSONArray("u_workexperience").optJSONObject(0).optString("endtime"));

		// Tapping a row opens the edit screen filled in from that entry.
		shadowOf(list(list)).performItemClick(0);
		EditExperienceActivity edit = (EditExperienceActivity) AppDriver.next(500);
		assertEquals("苏州安居地产", text(edit, R.id.et_company));
		type(edit, R.id.et_position, "销售经理");
		click(edit, R.id.bt_add);
		assertTrue(AppDriver.waitFor(edit::isFinishing));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("销售经理")));

		shadowOf(list(list)).performItemClick(0);
		EditExperienceActivity del = (EditExperienceActivity) AppDriver.next(500);
		click(del, R.id.bt_delete);
		// Deleting asks first, and the positive button of the app's confirm dialog goes ahead.
		clickDialogButton(R.id.dialog_positive);
		assertTrue(AppDriver.waitFor(del::isFinishing));
		assertTrue(rows(list, 0));

		ExperienceInfo e = new ExperienceInfo();
		e.setCompany_name("园区门店");
		e.setCompany_position("店长");
		e.setStarttime("201001");
		e.setEndtime("201212");
		// An entry added through the API rather than the screen appears only after a pull-down
		// reload.
		app().getApi().editExperience(e);
		MeTest.pullDown(list.findViewById(R.id.list));
		assertTrue(rows(list, 1));
		// The long-click listener is called directly with a null view to reach the delete prompt.
		list(list).getOnItemLongClickListener().onItemLongClick(list(list), null, 0, 0);
		clickDialogButton(R.id.dialog_positive);
		assertTrue(rows(list, 0));
		// Both deletes reached the store, so the experience array ends empty.
		assertEquals(0, a.user.optJSONArray("u_workexperience").length());
	}

	@Test
	public void bankCardsAreAddedListedDeletedAndPickedForAWithdrawal() throws Exception {
		Store.Account a = login("13900000061");
		// The store is shared with the backend's request thread, so the balance is changed while
		// holding the store's lock.
		synchronized (AppDriver.backend().store()) {
			a.user.getJSONObject("salaryinfo").put("getsalary", 5000);
		}
		// Logging in again reloads the user, so the app sees the 5000 balance.
		login("13900000061");
		CardListActivity cards = Robolectric.buildActivity(CardListActivity.class).setup().get();
		assertTrue(AppDriver.waitFor(() -> cards.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE));
		click(cards, 0);
		AddCardActivity add = (AddCardActivity) AppDriver.next(500);
		// Lets the new screen's pending work finish before the form is filled.
		AppDriver.idle(500);
		type(add, R.id.et_name, "赵六");
		type(add, R.id.et_cardno, "6222020200445566");
		click(add, R.id.bt_add);
		// A name and a number alone are refused until a bank is picked.
		assertEquals("请选择开户银行", ShadowToast.getTextOfLatestToast());
		click(add, R.id.tv_bank);
		// Confirming the bank dialog as it opens selects the bank that is asserted next.
		clickDialogButton(R.id.dialog_positive);
		assertEquals("中国工商银行", text(add, R.id.tv_bank));
		click(add, R.id.bt_add);
		assertTrue(AppDriver.waitFor(add::isFinishing));
		// The card number is shown masked except for its last four digits.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(cards).contains("**** **** **** 5566")));
		list(cards).getOnItemLongClickListener().onItemLongClick(list(cards), null, 0, 0);
		clickDialogButton(R.id.dialog_positive);
		assertTrue(rows(cards, 0));

		// A second card, added through the API, is the only one left to pick.
		app().getApi().addBankCard("赵六", "招商银行", "6225880011223344");
		UserCashActivity cash = Robolectric.buildActivity(UserCashActivity.class).setup().get();
		assertEquals("5000元", text(cash, R.id.tv_allmoney));
		click(cash, R.id.tv_card);
		// The cash screen asks for a card for a result; the test starts that screen itself and
		// hands its result back.
		ShadowActivity.IntentForResult pick = shadowOf(cash).getNextStartedActivityForResult();
		SelectCardListActivity select = AppDriver.start(pick.intent);
		assertTrue(rows(select, 1));
		shadowOf(list(select)).performItemClick(0);
		assertTrue(select.isFinishing());
		shadowOf(cash).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("赵六  招商银行  尾号:3344", text(cash, R.id.tv_card));

		// A lone dot is refused as an empty amount.
		type(cash, R.id.et_money, ".");
		click(cash, R.id.submit);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// 6000 is over the 5000 balance set above.
		type(cash, R.id.et_money, "6000");
		click(cash, R.id.submit);
		assertEquals("您提现金额超出了账户金额", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.et_money, "1000");
		// A made-up code gets through the client checks and is refused by the backend.
		type(cash, R.id.et_verify_code, "000000");
		click(cash, R.id.submit);
		assertTrue(toasted("验证码错误"));
		type(cash, R.id.et_verify_code, smsCode(cash, R.id.get_verifycode, "13900000061"));
		click(cash, R.id.submit);
		assertTrue(toasted("申请提现成功！"));
		// The 1000 withdrawal is recorded in the store and appears once in the cash records of
		// type 3.
		assertEquals(1000, a.user.getJSONObject("cashinfo").getInt("totalcash"));
		assertEquals(1, app().getApi().getCashList(3, 1, 20).size());
	}

	@Test
	public void commissionPointsAndCreditRecordsFilterAndShowTheirRules() throws Exception {
		login("13800000001");
		UserMoneyActivity money = Robolectric.buildActivity(UserMoneyActivity.class).setup().get();
		// Agent 1's seeded records: three commission rows, one of them under the undone tab.
		assertTrue(rows(money, 3));
		click(money, R.id.radioTypeUndone);
		assertTrue(rows(money, 1));
		click(money, R.id.radioTypeCash);
		// The cash tab shows the withdrawal as a negative amount.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(money).contains("-1000元")));

		UserPointActivity points = Robolectric.buildActivity(UserPointActivity.class).setup().get();
		assertTrue(rows(points, 3));
		click(points, R.id.radioTypeOut);
		assertTrue(rows(points, 1));
		click(points, 0);
		assertTrue(shadowOf(points).getNextStartedActivity().getStringExtra(CommonWebActivity.INTENT_URL).endsWith("a=point"));

		UserLevelActivity level = Robolectric.buildActivity(UserLevelActivity.class).setup().get();
		// Ten credit records, two of them under the tab whose label counts 2.
		assertTrue(rows(level, 10));
		assertTrue(AppDriver.texts(level).contains("中评(2)"));
		click(level, R.id.radioTypeMiddle);
		assertTrue(rows(level, 2));
		click(level, 0);
		assertTrue(shadowOf(level).getNextStartedActivity().getStringExtra(CommonWebActivity.INTENT_URL).endsWith("a=credit"));
	}

	@Test
	public void myTeamListsTheInvitedAgentsAndCopiesTheInviteCode() throws Exception {
		login("13800000001");
		TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
		assertEquals("A100001", text(team, R.id.tv_code));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(team).contains("李娜")));
		// Tapping the invite code copies it to the system clipboard.
		click(team, R.id.tv_code);
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("A100001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		click(team, 0);
		assertTrue(shadowOf(team).getNextStartedActivity().getStringExtra(CommonWebActivity.INTENT_URL).endsWith("a=team"));
	}
}
