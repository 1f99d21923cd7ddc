/*
 * Starts push notifications by building a PullServiceManager, or reusing the one kept on the
 * application, attaching an account, starting it and storing it back. Account type 3 uses the
 * logged-in user id, while types 1 and 2 use the device id or phone number. The account-switch
 * helper broadcasts a new account instead of restarting.
 */
package com.selnorio.sell.apn;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.rick.apn.client.Constants;
import cn.rick.apn.client.PullAccount;
import cn.rick.apn.client.PullConfiguration;
import cn.rick.apn.client.PullServiceManager;
import cn.rick.core.constant.CorePreferences;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ServerInfo;

/**
 * 
 * 用于开启通知
 * 
 * 
 */
public class PushServiceUtil {

	/**
	 * 开始推送
	 * 
	 * @param context
	 * @param app
	 *            application
	 */
	public void startPNService(Context context, FyApplication app) {

		try {
			// 判断是否已有推送服务
			PullServiceManager serviceManager;
			// An existing manager is reused; callers that want a fresh one remove it from the
			// application first.
			if (app.getPullServiceManager() == null) {
				// 初始化通知
				serviceManager = 
				new PullServiceManager(context, new PullConfiguration(
												"com.selnorio.apn.client.sell_notification_service",
												CorePreferences.getInstance(
														context)
														.getCoreConfig()
														.getAppTag(),
												APNActivity.class
														.getName(),
												null,
												R.drawable.ic_notify,
												"1234567890",
												"push.example", 
												ServerInfo.APN_PORT));
			} else {
				serviceManager = app.getPullServiceManager();
			}

			// 账号类型 3：自定义
			PullAccount account = getPullAccount(context, app,
					3);

			serviceManager.setAccount(account);
			serviceManager.startService();// 启动服务
			// These settings are applied after startService, on the same manager instance.
			serviceManager.setNotificationBroadCastenable(false);
			serviceManager.setNotificationEnable(true);
			// Stored so the next call, and the removal done by callers, act on this manager.
			app.setPullServiceManager(serviceManager);

			CorePreferences.DEBUG("Login:startPullService");
		} catch (Exception e) {
			// Failures are printed and not rethrown, so callers cannot tell whether push started.
			e.printStackTrace();
		}
	}

	/**
	 * 切换账号
	 * 
	 * @param context
	 * @param mApplication
	 * @param accountType
	 */
	private void resetPullAccountToPushServer(Context context,
			FyApplication mApplication, int accountType) {
		PullAccount account = getPullAccount(context, mApplication, accountType);
		// 发送切换账号的消息
		Intent intent = new Intent();
		// The action string is built from the context, so only receivers of this app's matching
		// action get the new account.
		intent.setAction(Constants.getActionPullaccountChange(context));
		intent.putExtra("ACTION_PULLACCOUNT_FIELD_ACCOUNT", account);
		context.sendBroadcast(intent);
	}

	private PullAccount getPullAccount(Context context,
			FyApplication mApplication, int accountType) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		PullAccount account;
		if (2 == accountType) {// 手机号
			String phoneNo = telManager.getLine1Number();
			// With no line number available, a fixed fallback number is used so the account still
			// gets an id.
			if (phoneNo == null) {
				phoneNo = "13000000000";
			}
			account = new PullAccount(phoneNo, "123456",
					2, CorePreferences
							.getInstance(context).getCoreConfig().getAppTag());
		} else if (1 == accountType) {// IMEI
			String deviceId = telManager.getDeviceId();
			account = new PullAccount(deviceId, "123456",
					1, CorePreferences
							.getInstance(context).getCoreConfig().getAppTag());
		} else {// 自定义
			account = new PullAccount(mApplication.getLoginUser().getU_id(),
					"123456", 3,
					CorePreferences.getInstance(context).getCoreConfig()
							.getAppTag());
		}
		return account;
	}
}
