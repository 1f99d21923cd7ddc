/*
 * CommonWebActivity adds this object to its WebView, and pages can call only its annotated
 * methods. login forwards the request to the OnLoginListener on the UI thread, while isLogin reads
 * the application's login state directly.
 */
package com.selnorio.sell.ui.web;

import android.app.Activity;

import com.selnorio.sell.application.FyApplication;

/**
 * The bridge web pages reach as "rickjs": a page asks the app to log in with rickjs.login(), and
 * can ask whether a user is logged in with rickjs.isLogin().
 */
public class JavascriptInterface {

	public interface OnLoginListener {
		public void onLogin();
	}

	private final Activity activity;
	private final FyApplication application;
	private OnLoginListener onLoginListener;

	public JavascriptInterface(Activity activity, FyApplication application) {
		this.activity = activity;
		this.application = application;
	}

	public void setOnLoginListener(OnLoginListener listener) {
		this.onLoginListener = listener;
	}

	/**
	 * Called by a page (on the WebView's JS thread): hands the login request to the screen on the
	 * UI thread.
	 */
	@android.webkit.JavascriptInterface
	public void login() {
		// Read once into a local, so the Runnable runs the listener set when the page called.
		final OnLoginListener listener = onLoginListener;
		// Requests with no listener or from a finishing screen are dropped.
		if (listener == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onLogin();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public boolean isLogin() {
		// Answered on the calling JS thread without switching threads; false also when no
		// application was given.
		return application != null && application.getLoginUser() != null;
	}
}
