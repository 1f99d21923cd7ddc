/*
 * Shows the splash screen, optionally logs in with the stored credentials, and then routes to
 * either the guide screen or the main menu. Routing always goes through the handler message: on a
 * launch where both first-run flags are set, it clears them and opens UserGuideActivity; otherwise
 * it opens MenuActivity, and then it closes the splash. When auto-login is allowed, LoginTask
 * posts that message once it finishes, padded so the splash lasts at least loadduration ms.
 * Otherwise, focus changes post it. A location lookup is started alongside and does not gate
 * routing.
 */
package com.selnorio.sell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.sell.apn.PushServiceUtil;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.task.GetLocationTask;
import com.selnorio.sell.ui.im.task.ImSyncManager;
import com.umeng.socialize.utils.Log;

/**
 * 启动页
 * 
 */
public class SplashActivity extends BaseCommonActivity {
	private FyApplication mApp;
	/**
	 * Minimum splash time in milliseconds; it is used both as the routing delay and as the logo
	 * animation length.
	 */
	private long loadduration = 3000;

	

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash_new);
		Log.LOG = true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Several routing messages can be queued; the first one finishes the activity, and
			// this check makes later ones do nothing instead of opening a second screen.
			if (!isFinishing()) {
				// Both flags must be true; clearing them here means the guide is shown on a single
				// launch only.
				if (mApplication.isFirst() && mApplication.isFirstVersion()) {
					mApplication.setIsFirst(false);
					mApplication.setIsFirstVersion(false);
					Intent intent = new Intent(SplashActivity.this,
							UserGuideActivity.class);
					intent.putExtra("isFirst", 1);
					startActivity(intent);

				} else {
					Intent intent = new Intent(SplashActivity.this,
							MenuActivity.class);
					startActivity(intent);
				}
				SplashActivity.this.finish();
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Without auto-login, each focus gain queues another routing message after loadduration ms
		// (3000); with it, the login task routes when it finishes.
		if (!mApp.canAutoLogin()) {
			handler.sendEmptyMessageDelayed(0, loadduration);
		}
	}

	@Override
	protected void initView() {
		//开启IS_RESTART_OF_MEM_LOW
		mApplication.setIS_RESTART_OF_MEM_LOW();

	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		// Login runs only when auto-login is allowed. When it does run, the task sends the
		// routing message when it finishes.
		if (mApp.canAutoLogin()) {
			new LoginTask(this).execute();
		}
		
		// Started on every launch, independent of login; its outcome has no effect on when or
		// where the splash routes.
		new GetLocationTask(this, 0, null).execute();
	}
    private int screenH;
    private ImageView logoView;
    private int lenth;

	private void startLoading() {
        // The logo slides from half the screen height up to a quarter; for example, screenH 1920
        // moves it from an offset of 960 to 480, with an overshoot near the end.
        TranslateAnimation animation = new TranslateAnimation(0, 0, screenH / 2, screenH / 4);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(loadduration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fill-after transform is dropped and replaced by a real top margin of screenH
                // / 4, so the logo keeps its final position in layout.
                logoView.clearAnimation();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoView.getLayoutParams();
                lp.topMargin = screenH / 4;
                logoView.setLayoutParams(lp);
                
                //如果不需要自动登录，可以直接跳转到下一个页面
                if (!mApp.canAutoLogin()) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        logoView.startAnimation(animation);
    }



	/**
	 * Logs in on a background thread. On success it stores the user and, with push enabled,
	 * restarts the push service and IM sync; on failure it shows a toast. Either way,
	 * onPostExecute sends the routing message.
	 */
	class LoginTask extends CommonAsyncTask<LoginResultInfo> {

		private long taskStart = 0;

		public LoginTask(Context context) {
			super(context);
			// Taken at construction so onPostExecute can work out how much of the minimum splash
			// time is left.
			this.taskStart = System.currentTimeMillis();
		}
		

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			if (r != null) {
				// A result code of 1 means success; any other code shows the server's message, and
				// a null result shows the generic auto-login failure text.
				if (1 == r.getResult()) {
					mApp.setUser(r.getData());
					if (mApp.isEnablePushNotification()) {
						mApp.removePullServiceManager();//重新开启推送服务前，先删除老的服务
						new PushServiceUtil().startPNService(context, (FyApplication) context.getApplicationContext());
						mApp.resetIMAccount();
						// The open id string must be numeric; otherwise parseLong throws
						// NumberFormatException.
						long openId=Long.parseLong(mApp.getLoginUser().getU_openId());
						ImSyncManager.getInstance(openId)
								.startSyncTask(SplashActivity.this);
					}

				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context,
						R.string.text_auto_login_failed);

			}
		}
		

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			long taskDuration = System.currentTimeMillis() - taskStart;
			// For example, a login taking 1200 ms delays routing by 1800 ms, while one taking 3500
			// ms routes at once.
			if (taskDuration < loadduration) {
				handler.sendEmptyMessageDelayed(0, loadduration - taskDuration);
			} else {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			return mApp.getApi().login(mApp.getUsername(), mApp.getPassword(), true);
		}

	}

}
