/*
 * Lets tests use the app the way a phone would. backend() starts the HTTP backend once and writes
 * the system properties that the app's API and IM settings read; launch() and menu() start the
 * real launcher screen; next() starts whichever screen the current one asked for. All timing goes
 * through idle(), which moves the main looper forward in fake time while short real sleeps let
 * background threads run; waitFor() repeats idle() until a condition holds. The backend field is
 * static, so every test in a class loader shares one backend and its store until restartBackend()
 * replaces it.
 */
package com.selnorio.sell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;
import com.selnorio.sell.application.FyApplication;

/**
 * Runs the app as Android would under Robolectric: the backend replacement on loopback, the
 * manifest's launcher, and each screen the current one starts.
 */
public final class AppDriver {

	/**
	 * Null until the first backend() call, and briefly again inside restartBackend() before the
	 * new one starts.
	 */
	private static Backend backend;

	private AppDriver() {
	}

	/** Starts the backend once per class loader and points the app's server settings at it. */
	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start(0);
			// The API URL, the IM host and the IM upload path all follow the backend's reported
			// URL, so a restarted backend rewrites all three.
			System.setProperty("selnorio.api.url", backend.url());
			System.setProperty("selnorio.im.host", "localhost");
			System.setProperty("selnorio.im.upload", backend.url() + "?method=im.upload");
		}
		return backend;
	}

	/**
	 * Set before the probe, so a failed start is not tried again in the same JVM.
	 */
	private static boolean imServerChecked;

	/**
	 * Makes sure the IM server (Prosody on 127.0.0.1:6222) runs: starts stubs/prosody/start.sh when
	 * nothing listens there, and stops the server it started when the JVM exits.
	 */
	public static synchronized void imServer() {
		if (imServerChecked) {
			return;
		}
		imServerChecked = true;
		// A connection on port 6222 means a server already runs there; it is left alone and gets
		// no shutdown hook.
		try (java.net.Socket probe = new java.net.Socket("127.0.0.1", 6222)) {
			return;
		} catch (java.io.IOException notRunning) {
			// start it below
		}
		try {
			java.io.File dir = java.nio.file.Files.createTempDirectory("selnorio-prosody").toFile();
			ProcessBuilder pb = new ProcessBuilder("stubs/prosody/start.sh").inheritIO();
			// Each start gets a fresh temporary data folder, and the pid file is read back from
			// that folder.
			pb.environment().put("XMPP_DATA", dir.getPath());
			// The script is waited for and has to exit with 0; only then is the pid file read.
			if (pb.start().waitFor() != 0) {
				throw new IllegalStateException("the IM server did not start (stubs/prosody/start.sh)");
			}
			java.nio.file.Path pid = new java.io.File(dir, "prosody.pid").toPath();
			String id = new String(java.nio.file.Files.readAllBytes(pid)).trim();
			// The hook kills only the process this JVM started, by the id from its pid file.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					new ProcessBuilder("kill", id).start().waitFor();
				} catch (java.io.IOException | InterruptedException ignored) {
					// the JVM is ending anyway
				}
			}));
		} catch (java.io.IOException | InterruptedException e) {
			throw new IllegalStateException("the IM server did not start", e);
		}
	}

	/** Stops the backend, so that the app meets a server that is down; restartBackend() undoes it. */
	public static synchronized void stopBackend() {
		// Goes through backend() so that there is one to stop; the field still points at the
		// stopped backend until restartBackend().
		backend().stop();
	}

	/** Starts a new backend for the apps that the next tests create. */
	public static synchronized void restartBackend() {
		// Clearing the field makes backend() start a new backend and rewrite the properties with
		// its URL.
		backend = null;
		backend();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity, on a phone whose position is known, and gives it focus. */
	public static Activity launch() {
		// A known GPS position lets screens that look up the city go on without waiting for a fix.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.30);
		here.setLongitude(120.59);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the app as a returning user, with the saved login of the given phone (null: none), up to the menu. */
	public static MenuActivity menu(String phone) {
		FyApplication app = (FyApplication) app();
		app.setIsFirst(false);
		// A null phone saves empty credentials; any other phone is saved with the password 123456,
		// which that account must have.
		app.setUserPass(phone == null ? "" : phone, phone == null ? "" : "123456");
		launch();
		// Allows up to 8 s of fake time for the launcher to hand over to the menu; the cast fails
		// if some other screen comes first.
		MenuActivity menu = (MenuActivity) next(8000);
		if (phone != null) {
			// With a saved login, the menu path logs in in the background, so this waits for the
			// user to be set.
			waitFor(() -> app.getLoginUser() != null);
		}
		return menu;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name its component class; the screen is created, started, resumed
			// and given window focus.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the main looper and the background tasks run for up to the given time, and starts the
	 * next screen that was asked for, or returns null when none was.
	 */
	public static Activity next(long ms) {
		// Checks every 100 ms, so next(500) looks six times and idles up to 600 ms; only the first
		// queued intent is started, and later ones stay queued.
		for (long t = 0; t <= ms; t += 100) {
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null) {
				return start(intent);
			}
			idle(100);
		}
		return null;
	}

	/** Runs the main looper for the given (fake) time, giving background threads real time too. */
	public static void idle(long ms) {
		// Steps of 50 ms with a 5 ms real sleep each: idle(100) runs two steps and sleeps 10 ms,
		// then runs whatever is still due.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the condition holds, for at most 10 s of real time. */
	public static boolean waitFor(BooleanSupplier condition) {
		// The 10 s deadline is real time, while each try moves the looper on by 100 ms of fake
		// time.
		long end = System.nanoTime() + 10000000000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			idle(100);
		}
		return true;
	}

	/** The texts (and hints of empty fields) the screen shows, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The texts (and hints of empty fields) shown inside one view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/** Pulls a pull-to-refresh view down (reload) or up (more) past its threshold and lets go. */
	public static void pull(cn.rick.core.view.pulltorefresh.PullToRefreshBase<?> view, boolean down) {
		// A pull down starts near the top and moves down; a pull up mirrors it from y 1000.
		float y = down ? 10 : 1000;
		float step = down ? 1 : -1;
		long t = android.os.SystemClock.uptimeMillis();
		// For a pull down the y values are 10, 50 and 610; the release reuses the last one because
		// index 3 is capped at 2.
		float[] ys = { y, y + step * 40, y + step * 600 };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, actions[i], 50,
					ys[Math.min(i, 2)], 0);
			view.onTouchEvent(e);
			e.recycle();
		}
	}

	private static void collect(View view, List<String> texts) {
		// A view that isn't visible hides all of its children too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field reports its hint instead of its text.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
