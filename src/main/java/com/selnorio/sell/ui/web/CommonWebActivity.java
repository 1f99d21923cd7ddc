/*
 * Activity around a WebView that shows one url. preparedCreate reads the extras into fields,
 * initView builds the header, the toolbar and the WebView with its clients and bridge, and
 * initData loads the url. Link clicks, progress and page titles come back from the WebView clients
 * into the header and toolbar. A login that a page starts through the bridge returns in
 * onActivityResult and reloads the page. generateUrlWithSystemParam is a static helper that builds
 * a url carrying the app's parameters.
 */
package com.selnorio.sell.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.LoginActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.util.ShareOperation;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's in-app browser: opens INTENT_URL with the title INTENT_TITLE (else the page's title),
 * a back/forward/refresh toolbar (hidden with INTENT_NO_TOOLBAR) and a share button (hidden with
 * INTENT_NO_SHARE). Non-http links go to the apps that handle them; pages can ask the app to log
 * in through the "rickjs" bridge, after which the page is reloaded.
 */
public class CommonWebActivity extends BaseCommonActivity implements View.OnClickListener {

	public static final String INTENT_URL = "url";
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_NO_TOOLBAR = "no_toolbar";
	public static final String INTENT_NO_SHARE = "no_share";

	/**
	 * Request code that onActivityResult checks to recognise a finished login.
	 */
	private static final int REQUEST_LOGIN = 1;

	private HeadNavigateView head_view;
	private WebView webView;
	private ProgressBar web_progress;
	private View layout_toolbar;
	private View bt_web_back;
	private View bt_web_forward;

	private String url;
	private String title;
	private boolean noToolbar;
	private boolean noShare;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_web);
		Intent intent = getIntent();
		url = intent.getStringExtra(INTENT_URL);
		title = intent.getStringExtra(INTENT_TITLE);
		noToolbar = intent.getBooleanExtra(INTENT_NO_TOOLBAR, false);
		noShare = intent.getBooleanExtra(INTENT_NO_SHARE, false);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(this);
		// With no share, the right header button is hidden and gets no click listener.
		if (noShare) {
			head_view.getBtn_right().setVisibility(View.GONE);
		} else {
			head_view.getBtn_right().setVisibility(View.VISIBLE);
			head_view.getBtn_right().setText(R.string.text_share);
			head_view.getBtn_right().setOnClickListener(this);
		}
		// An empty title leaves the header for onReceivedTitle to fill.
		if (!TextUtils.isEmpty(title)) {
			head_view.setTvTitleText(title);
		}

		layout_toolbar = findViewById(R.id.layout_toolbar);
		layout_toolbar.setVisibility(noToolbar ? View.GONE : View.VISIBLE);
		bt_web_back = findViewById(R.id.bt_web_back);
		bt_web_forward = findViewById(R.id.bt_web_forward);
		bt_web_back.setOnClickListener(this);
		bt_web_forward.setOnClickListener(this);
		findViewById(R.id.bt_web_refresh).setOnClickListener(this);

		web_progress = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is needed for the pages to call the rickjs bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		// A wide viewport with overview mode lays pages out at their own width and zooms out to
		// fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Any scheme other than http or https, including "intent:" links, is parsed as an
				// intent URI and started.
				if (!URLUtil.isHttpUrl(link) && !URLUtil.isHttpsUrl(link)) {
					try {
						Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
						// BROWSABLE plus a null component limit the parsed intent to activities
						// that accept browser links, rather than a component named in the link.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (Exception e) {
						// no app handles the link
						e.printStackTrace();
					}
					// The WebView never loads the non-http link itself, even when starting it
					// failed.
					return true;
				}
				// http and https links load in this WebView instead of leaving the app.
				view.loadUrl(link);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				super.onPageFinished(view, link);
				web_progress.setVisibility(View.GONE);
				// Back and forward are enabled from the history after each page.
				updateToolbar();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				web_progress.setProgress(newProgress);
				web_progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// A title passed in takes precedence; the page's title only fills an empty header.
				if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
					head_view.setTvTitleText(pageTitle);
				}
			}
		});
		webView.setDownloadListener(new android.webkit.DownloadListener() {

			@Override
			public void onDownloadStart(String link, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// files are left to the system browser
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		JavascriptInterface js = new JavascriptInterface(this, (FyApplication) getApplication());
		js.setOnLoginListener(new JavascriptInterface.OnLoginListener() {

			@Override
			public void onLogin() {
				startActivityForResult(new Intent(CommonWebActivity.this, LoginActivity.class),
						REQUEST_LOGIN);
			}
		});
		webView.addJavascriptInterface(js, "rickjs");
	}

	@Override
	protected void initData() {
		// Without a url there is nothing to show, so the screen closes after the toast.
		if (TextUtils.isEmpty(url)) {
			showToast(R.string.text_web_no_url);
			finish();
			return;
		}
		web_progress.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	/**
	 * The url with the app's system parameters appended (deviceid, phone, city, v, app_channel and,
	 * when logged in, uid), so a page of the app's site knows the device, city and user.
	 */
	public static String generateUrlWithSystemParam(Context context, String url) {
		// The application context must be FyApplication, otherwise this cast throws.
		FyApplication application = (FyApplication) context.getApplicationContext();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceid", application.getDeviceIdString()));
		params.add(new BasicNameValuePair("city", application.getCity()));
		params.add(new BasicNameValuePair("v", application.getVersion()));
		params.add(new BasicNameValuePair("app_channel",
				CorePreferences.getInstance(application).getCoreConfig().getAnalyseChannel()));
		// When logged in, the user's id and username are sent; otherwise phone comes from
		// application.getUsername().
		if (application.getLoginUser() != null) {
			params.add(new BasicNameValuePair("uid", application.getLoginUser().getU_id()));
			params.add(new BasicNameValuePair("phone", application.getLoginUser().getU_username()));
		} else {
			params.add(new BasicNameValuePair("phone", application.getUsername()));
		}
		// Percent-encodes the names and values as UTF-8 and joins the pairs with '&'.
		String query = URLEncodedUtils.format(params, "UTF-8");
		// Joined with '?' when the url has no query yet, else with '&'; e.g. a url that already
		// has "?a=1" becomes "?a=1&deviceid=…".
		return new StringBuilder(url).append(url.indexOf('?') == -1 ? "?" : "&").append(query).toString();
	}

	private void updateToolbar() {
		bt_web_back.setEnabled(webView.canGoBack());
		bt_web_forward.setEnabled(webView.canGoForward());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The header buttons are matched by their ids, read from HeadNavigateView at click time.
		if (id == head_view.getBtn_left().getId()) {
			finish();
		} else if (id == head_view.getBtn_right().getId()) {
			// Shares the page now shown, falling back to the start url before any load; the title
			// prefers the one passed in over the page's.
			String shareUrl = webView.getUrl() != null ? webView.getUrl() : url;
			String shareTitle = !TextUtils.isEmpty(title) ? title : webView.getTitle();
			ShareOperation.shareMessageDirect(this, findViewById(android.R.id.content),
					getString(R.string.app_name), shareTitle == null ? "" : shareTitle, null,
					shareUrl, getApplication(), null);
		} else if (id == R.id.bt_web_back) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (id == R.id.bt_web_forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (id == R.id.bt_web_refresh) {
			webView.reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and only leaves the screen when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login reloads, so the page then sees the new state through
		// rickjs.isLogin().
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && webView != null) {
			webView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loading is stopped before destroy, and both happen before super.onDestroy.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
