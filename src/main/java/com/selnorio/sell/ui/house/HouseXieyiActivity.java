/*
 * Shows a web page with the agreement for one house and lets the user accept it once it has
 * loaded. initData reads the house, flow type and client id from the launching Intent, then loads
 * the agreement URL with device, user, city and house query parameters added. The WebViewClient
 * keeps same-host https pages inside the WebView and hands other links to outside apps. It also
 * sets pageIsLoaded, which the next button checks before it records the agreement and continues to
 * the screen or task that the flow type selects.
 */
package com.selnorio.sell.ui.house;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.UrlUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.ObservableWebView;

import com.selnorio.sell.LoginActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CacheHouseXieyi;
import com.selnorio.sell.model.House;
import com.selnorio.sell.task.AddCustomerHouseTask;
import com.selnorio.sell.ui.custom.HouseRegCustomerActivity;
import com.selnorio.sell.ui.web.JavascriptInterface;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 房源协议
 */
public class HouseXieyiActivity extends BaseCommonActivity {
	
	
	
	/**
	 * Intent extra keys read in initData; the house extra must be a Serializable House, because
	 * its pid is used both for the URL and for the accepted-agreement record.
	 */
	public static final String INTENT_HOUSE = "house";
	
	public static final String INTENT_TYPE = "type";
	
	public static final String INTENT_CLIENT_ID = "client_id";
	
	/**
	 * Flow values for INTENT_TYPE; a missing extra defaults to TYPE_HOUSE_REG_CUSTOMER.
	 */
	public static final int TYPE_CUSTOMER_REG_HOUSE = 2;
	public static final int TYPE_HOUSE_REG_CUSTOMER = 1;
	
	private static final String XIEYI_URL = "https://www.house-agency.example/index.php?m=touch&c=xieyi&a=project&pid=";
	
	
	private House mHouse;
	
	private int type;
	
	private String client_id;
	
	
	/**
	 * Set only by onPageFinished and never reset, so after the first page finishes the button
	 * stays enabled even while later links load.
	 */
	private boolean pageIsLoaded = false;
	
	
	private HeadNavigateView head_view;
	
	
	 private ObservableWebView webView;  
	 
	 private ProgressBar web_progress;  
	 
	 
	 private JavascriptInterface js;
	
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_xieyi);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the user from accepting an agreement they could not yet see.
				if(!pageIsLoaded){
					showToast("协议内容还未加载完毕，请耐心等待！");
					return;
				}
				((FyApplication)mApplication).addRegXieyi(new CacheHouseXieyi(mHouse.getPid(), ((FyApplication)mApplication).getCityKey()));
				// The accepted agreement is cached under the house pid and current city key before
				// branching, so any other type value only records it and stays on this screen.
				if(type == TYPE_HOUSE_REG_CUSTOMER){
					Intent intent = new Intent(HouseXieyiActivity.this, HouseRegCustomerActivity.class);
					intent.putExtra("house", mHouse);
					startActivity(intent);
					finish();
					
				}else if(type == TYPE_CUSTOMER_REG_HOUSE){
					// In the customer flow this screen stays open while the task runs.
					new AddCustomerHouseTask(HouseXieyiActivity.this, R.string.text_loading_add_house, mHouse.getPid(), client_id).execute();
				}
			}
		});
		
		webView = (ObservableWebView) findViewById(R.id.webview);

		web_progress = (ProgressBar) findViewById(R.id.web_progress);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// Routes link clicks: non-web schemes become Intents, same-host https pages load here, and
		// everything else goes to an outside app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				web_progress.setVisibility(View.INVISIBLE);
				pageIsLoaded = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				 CorePreferences.DEBUG("url:" + url);  
				 if(!URLUtil.isHttpUrl(url) && ! URLUtil.isHttpsUrl(url)) {
					 try {  
							// Parses intent: style URIs; CATEGORY_BROWSABLE and a null component
							// keep a page from naming a specific component to launch.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
							// Returning false lets the WebView try the unparsable URL itself.
							return false;
						} catch (ActivityNotFoundException e) {
							// A missing handler is swallowed and the click is still consumed by
							// the true below.
							e.printStackTrace();
						}
	                 return true;  
	             }else {  
	            	 
	                 if (!TextUtils.isEmpty(url)) {  
		                 boolean isMimeType = false;  
		                 try {  
		                     isMimeType = UrlUtil.isMIMEType(url);  
		                 } catch (Exception e) {  
		                     e.printStackTrace();  
		                 }  
		                 // Opens externally when the URL is a download type, plain http, or on a
		                 // host other than XIEYI_URL's, so only https pages on the agreement host
		                 // stay in this WebView.
		                 if (isMimeType || !URLUtil.isHttpsUrl(url) || !Uri.parse(XIEYI_URL).getHost().equals(Uri.parse(url).getHost())) {  
	                    
		                 	//调用系统浏览器下载或打开其他网站
		                     startActivity(IntentUtil.getUriIntent(HouseXieyiActivity.this, url));  
		                     return true;  
		                 }  
                 	} 
	            	// The progress bar shown here is hidden again by onPageFinished.
	            	web_progress.setVisibility(View.VISIBLE);
				}  			
				view.loadUrl(url); 
				return true;
			}

		
		});
		webView.getSettings().setBuiltInZoomControls(true);

		js = new JavascriptInterface(HouseXieyiActivity.this, (FyApplication) mApplication);

		js.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
			@Override
			public void onLogin() {
				Intent intent = new Intent(HouseXieyiActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		// Page scripts reach the interface as rickjs; its login callback opens LoginActivity with
		// request code 2.
		webView.addJavascriptInterface(js, "rickjs");
	}

	
	@Override
	protected void initData() {
		// mHouse must be set before the next line, because generateUrlWithSystemParam reads its
		// pid.
		mHouse = (House)getIntent().getSerializableExtra(INTENT_HOUSE);
		type = getIntent().getIntExtra(INTENT_TYPE, TYPE_HOUSE_REG_CUSTOMER);
		client_id = getIntent().getStringExtra(INTENT_CLIENT_ID);
		webView.loadUrl(generateUrlWithSystemParam(HouseXieyiActivity.this, XIEYI_URL));
	}

	/**
	 * Builds the URL with fixed system parameters plus pid, and adds uid and a second phone taken
	 * from the logged-in user when there is one.
	 */
	public String generateUrlWithSystemParam(Context context,String url){

		FyApplication application=null;

		// A context that is not an Activity is cast directly to FyApplication, so any other
		// context type fails with ClassCastException.
		if(context instanceof Activity){

			application=(FyApplication) ((Activity)context).getApplication();
		}else{

			application=(FyApplication) context;

		}

		List<NameValuePair> params=new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("deviceid", application.getDeviceIdString()));
		params.add(new BasicNameValuePair("phone", application.getUsername()));
		params.add(new BasicNameValuePair("city", application.getCity()));
		params.add(new BasicNameValuePair("v", application.getVersion()));
		params.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(application).getCoreConfig().getAnalyseChannel()));
		params.add(new BasicNameValuePair("pid", mHouse.getPid()));

		if(application.getLoginUser()!=null){
			params.add(new BasicNameValuePair("uid", application.getLoginUser().getU_id()));
			params.add(new BasicNameValuePair("phone", application.getLoginUser().getU_username()));
		}

		// XIEYI_URL already contains '?', so its parameters are appended after '&'.
		if(url.indexOf("?")==-1){
			return url + "?" + URLEncodedUtils.format(params, "UTF-8");
		}else{
			return url + "&" + URLEncodedUtils.format(params, "UTF-8");
		}

	}
}
