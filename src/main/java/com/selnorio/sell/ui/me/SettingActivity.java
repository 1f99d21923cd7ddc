/*
 * Settings screen whose toggles write straight through to application-wide and IM preferences, and
 * whose rows open web pages, an upgrade check, sharing and feedback. On start, the cache folder
 * size is measured in a background task and shown next to the clear-cache row. Clearing asks for
 * confirmation first. It then wipes the preference, file, disk and service caches on a plain
 * worker thread. That thread cannot touch views, so it posts CLEAR_CACHE_OK to the handler, which
 * closes the loading dialog and blanks the size label on the thread that created the handler.
 */
package com.selnorio.sell.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rick.app.analyse.HouseAnalyse;
import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.task.UpgradeTask;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.PackageUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.R;
import com.selnorio.sell.apn.PushServiceUtil;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.user.FeedbackActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.io.File;

public class SettingActivity extends BaseCommonActivity implements
		View.OnClickListener {
	private HeadNavigateView head_view;
	/**
	 * Same object as mApplication, cast once so the push and cache methods of the app class can be
	 * called on it.
	 */
	private FyApplication mApp;
	private TextView txt_version;
	private CheckBox enable_img_box;
	private CheckBox pushMsgBox;
	private CheckBox enable_im_sound;
	private CheckBox enable_im_vibrate;
	private TextView cacheSize;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		mApp = (FyApplication) mApplication;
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

		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText("当前版本:"
				+ PackageUtil.getVersion(SettingActivity.this));

		enable_img_box = (CheckBox) findViewById(R.id.enable_img_box);
		// The box is inverted: checked means images are turned off, so it shows the negation of
		// isEnableImg and writes the negation back. Example: isEnableImg() true gives an unchecked
		// box, and checking it then calls enableImg(false).
		enable_img_box.setChecked(!mApplication.isEnableImg());
		enable_img_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mApplication.enableImg(!isChecked);
					}
				});

		pushMsgBox = (CheckBox) findViewById(R.id.push_msg_box);
		pushMsgBox.setChecked(mApplication.isEnablePushNotification());
		pushMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mApplication.enablePushNotification(isChecked);
				// The push service starts only when the box is checked and a user is logged in.
				// Checking while logged out falls into the else branch and removes the manager,
				// just as unchecking does.
				if (isChecked && mApp.getLoginUser() != null) {
					PushServiceUtil manager = new PushServiceUtil();
					manager.startPNService(SettingActivity.this, mApp);
				} else {
					mApp.removePullServiceManager();
				}
			}
		});

		enable_im_sound = (CheckBox) findViewById(R.id.enable_im_sound);
		// The sound and vibration boxes read and write the IM manager's own settings rather than
		// the application object, so they are independent of the push toggle above.
		enable_im_sound.setChecked(IMManager.getIMManager()
				.isNotificationSoundEnabled());
		enable_im_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				IMManager.getIMManager().setNotificationSoundEnable(isChecked);
			}
		});

		enable_im_vibrate = (CheckBox) findViewById(R.id.enable_im_vibrate);
		enable_im_vibrate.setChecked(IMManager.getIMManager()
				.isNotificationVibrateEnabled());
		enable_im_vibrate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						IMManager.getIMManager().setNotificationVibrateEnable(
								isChecked);
					}
				});

		// Keeps its layout text until the size task finishes, and is blanked after a successful
		// clear.
		cacheSize = (TextView) findViewById(R.id.txt_clear_cache);

		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.share_app).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Only the cache size is loaded asynchronously; every other view was filled synchronously
		// in initView.
		calculateCacheSize();
	}

	@Override
	public void onClick(View v) {
		// Clicks from ids with no case here are ignored.
		switch (v.getId()) {
		case R.id.tv_xieyi:
			Intent agreementIntent = new Intent(this, CommonWebActivity.class);
			agreementIntent.putExtra(CommonWebActivity.INTENT_URL,
					"http://www.sellapp.example/index.php?m=touch&c=xieyi");
			agreementIntent.putExtra(CommonWebActivity.INTENT_TITLE, "乐房经纪人协议");
			// Both static pages open the web screen with its share action and toolbar hidden.
			agreementIntent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			agreementIntent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(agreementIntent);
			break;
		case R.id.check_version:
			UpgradeTask upgradeTask = new UpgradeTask(SettingActivity.this,
					false);
			upgradeTask.execute();
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		case R.id.about:
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_URL,
					"http://www.sellapp.example/index.php?m=touch&c=about");
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "关于我们");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
			break;
		case R.id.share_app:
			Intent appIntent = new Intent(this, ShareAppActivity.class);
			startActivity(appIntent);
			break;
		case R.id.feedback:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		}
	}

	/**
	 * Sums the size of the app's SD folder off the UI thread and formats it for display on the
	 * label.
	 */
	private void calculateCacheSize() {
		new CommonAsyncTask<Long>(this) {
			@Override
			public void onAfterDoInBackgroup(Long size) {
				final String sz = "" + FileUtil.convertFileSize(size);
				// A formatted result of "0 B" leaves the label untouched instead of showing a zero
				// size; any other formatted value replaces the label text.
				if (!"0 B".equals(sz)) {
					cacheSize.setText(sz);
				}
			}

			@Override
			public Long onDoInBackgroup() throws NetworkUnavailableException,
					HtppApiException, HttpParseException {
				File cacheDir = new File(CorePreferences.getAppSDPath());
				return FileUtil.getDirSize(cacheDir);
			}
		}.execute();
	}

	/**
	 * Nothing is deleted until the user presses the positive button; the negative button does
	 * nothing.
	 */
	private void clearCache() {
		CustomDialogUtil.showCustomDialog(SettingActivity.this,
				R.string.app_name, R.string.text_clear_dialog_msg,
				R.string.dialog_button_ok, R.string.dialog_button_cancel,
				new ConfirmDialogListener() {
					@Override
					public void onNegative(DialogInterface dialog) {

					}

					@Override
					public void onPositive(DialogInterface dialog) {
						// The loading dialog stays up until the handler receives CLEAR_CACHE_OK.
						showLoadingDialog(R.string.text_more_cache_clearing);
						// The four caches are cleared in this order on a new thread so file and
						// disk work does not block the UI. A fresh thread is started on every
						// confirmation.
						new Thread() {
							public void run() {
								mApp.clearPrefsCache();
								mApp.cleanAllFile();
								mApp.getDiskCache().clear();
								mApp.getCacheService().clearCache();
								// The result goes back through the handler because views may only
								// be changed on the thread that owns them.
								Message msg = new Message();
								msg.what = CLEAR_CACHE_OK;
								handler.sendMessage(msg);
							}
						}.start();
						// The analytics click is recorded as soon as the thread starts, not after
						// the clearing finishes.
						HouseAnalyse.onViewClick(SettingActivity.this,
								"清除缓存",
								"设置", null);
					}
				});
	}

	/**
	 * Message code shared by the worker thread and the handler; the handler ignores any other
	 * code.
	 */
	private final int CLEAR_CACHE_OK = 1;

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds the activity and runs handleMessage on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CLEAR_CACHE_OK:
				showToast(R.string.text_clear);
				dismissLoadingDialog();
				cacheSize.setText("");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
