/*
 * Starts the backend, launches the app and follows each screen it opens on its own, each given up
 * to 8 s of fake time, then prints the last screen's class and texts without asserting anything.
 */
package com.selnorio.sell;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the backend replacement, then the app from its launcher, following
 * each screen it opens by itself; prints the screen it reaches and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void startBackend() {
		System.out.println("backend: " + AppDriver.backend().url());
	}

	@Test
	public void start() {
		Activity screen = AppDriver.launch();
		// The loop ends when no screen starts within the wait, so the screen printed last is the
		// final one.
		for (Activity next; (next = AppDriver.next(8000)) != null;) {
			System.out.println("screen: " + screen.getClass().getName());
			screen = next;
		}
		System.out.println("screen reached: " + screen.getClass().getName());
		for (String text : AppDriver.texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
