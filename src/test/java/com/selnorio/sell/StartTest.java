/*
 * Runs the app's start-up path under Robolectric against a backend that is started once for the
 * whole class. Each test puts state on the application first: the first-launch flag or saved
 * credentials. It then launches the app and waits on the screens it reaches. Toasts, the logged-in
 * user and saved values show what happened. The tests cover the guide, city choice, automatic
 * login when the backend answers, refuses or is down, and the checks on the login form.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.ui.user.CityChangeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start of the app: splash, guide, city choice, auto-login, login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startBackend() {
		// Runs once before any test. The backend-down test stops it and restarts it, so the
		// backend must be back up when that test ends.
		AppDriver.backend();
	}

	private static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	@Test
	public void firstLaunchGoesThroughGuideAndCityToMenuAndSecondSkipsGuide() {
		// A fresh application has no first-launch flag cleared. The launch is expected to pass the
		// splash and land on the guide, and the large wait covers the splash.
		AppDriver.launch();
		Activity guide = AppDriver.next(5000);
		assertEquals(UserGuideActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// Jumps straight to index 3, the fourth and last guide page, without animation, so no
		// scroll has to run before the enter button can be found.
		pager.setCurrentItem(3, false);
		AppDriver.idle(100);
		View enter = null;
		// ViewPager keeps neighbouring pages as children too. Every child is searched, and the
		// child whose enter button is visible is taken. Each child must have an enter button, or
		// findViewById gives null and the loop fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.bt_enter);
			if (button.getVisibility() == View.VISIBLE) {
				enter = button;
			}
		}
		enter.performClick();
		Activity city = AppDriver.next(1000);
		assertEquals(CityChangeActivity.class, city.getClass());
		ListView list = (ListView) city.findViewById(R.id.lv_city);
		// Picking the first city during the first launch leads on to the menu. Opening the city
		// screen on its own does not, as the last test shows.
		shadowOf(list).performItemClick(0);
		assertEquals(MenuActivity.class, AppDriver.next(1000).getClass());

		// Running the guide cleared the first-launch flag. A second launch in the same test
		// therefore goes straight to the menu.
		AppDriver.launch();
		assertEquals(MenuActivity.class, AppDriver.next(5000).getClass());
	}

	@Test
	public void savedCredentialsLogInAtStart() {
		// Clearing the first-launch flag skips the guide. The saved user and password then make
		// the start screen log in by itself.
		app().setIsFirst(false);
		app().setUserPass("13800000001", "123456");
		AppDriver.launch();
		assertEquals(MenuActivity.class, AppDriver.next(8000).getClass());
		// The menu can show before the login request returns, so the test waits for the user to be
		// set before checking it.
		AppDriver.waitFor(() -> app().getLoginUser() != null);
		assertEquals("13800000001", app().getLoginUser().getU_username());
	}

	@Test
	public void wrongSavedPasswordShowsTheServerMessage() {
		app().setIsFirst(false);
		app().setUserPass("13800000001", "wrong");
		AppDriver.launch();
		assertEquals(MenuActivity.class, AppDriver.next(8000).getClass());
		// The server's refusal must reach the user as a toast. The menu still opens, and no user
		// is stored.
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("密码错误，请重新输入")));
		assertNull(app().getLoginUser());
	}

	@Test
	public void backendDownShowsTheAutoLoginFailureThenTheMenu() {
		app().setIsFirst(false);
		app().setUserPass("13800000001", "123456");
		// Stopped inside the test and restarted in the finally block, so later tests in the class
		// still have a server even when an assertion fails.
		AppDriver.stopBackend();
		try {
			AppDriver.launch();
			assertEquals(MenuActivity.class, AppDriver.next(8000).getClass());
			String failed = app().getString(R.string.text_auto_login_failed);
			assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(failed)));
		} finally {
			AppDriver.restartBackend();
		}
	}

	@Test
	public void loginRefusesEmptyFieldsAndKeepsGoodCredentials() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText username = (EditText) login.findViewById(R.id.et_username);
		EditText password = (EditText) login.findViewById(R.id.et_password);
		View button = login.findViewById(R.id.bt_login);
		button.performClick();
		// The phone number is checked before the password. With both fields empty, only the phone
		// message is expected.
		assertEquals(login.getString(R.string.msg_phone_empty), ShadowToast.getTextOfLatestToast());
		username.setText("13800000001");
		button.performClick();
		assertEquals(login.getString(R.string.msg_password_empty), ShadowToast.getTextOfLatestToast());

		password.setText("123456");
		button.performClick();
		// The screen only finishes after a successful login. The result code and the saved
		// credentials are checked after that.
		AppDriver.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000001", app().getUsername());
		assertEquals("123456", app().getPassword());
		assertNotNull(app().getLoginUser());
	}

	@Test
	public void choosingACitySavesItAndAnnouncesIt() {
		CityChangeActivity city = Robolectric.buildActivity(CityChangeActivity.class).setup().get();
		// Gives the city list time to load before an item is clicked.
		AppDriver.idle(500);
		ListView list = (ListView) city.findViewById(R.id.lv_city);
		// Position 1 is expected to hold the city that is saved as "shanghai".
		shadowOf(list).performItemClick(1);
		assertEquals("shanghai", app().getCity());
		boolean sent = false;
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			// Any one broadcast with the change-city action is enough. The other recorded
			// broadcasts do not affect the result.
			sent |= ActionCode.ACTION_CHANGE_CITY.equals(intent.getAction());
		}
		assertTrue(sent);
		assertTrue(city.isFinishing());
		// Opened on its own, the city screen only finishes and starts nothing. On first launch the
		// same choice led on to the menu.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
