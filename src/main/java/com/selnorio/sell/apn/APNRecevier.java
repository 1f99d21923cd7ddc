/*
 * Restarts the push service whenever a broadcast arrives, but only if push is enabled and a user
 * is logged in. On a connectivity change, it first drops the stored manager so a new one is built.
 * All errors are logged and swallowed.
 */
package com.selnorio.sell.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.rick.core.constant.CorePreferences;

import com.selnorio.sell.application.FyApplication;

public class APNRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.ERROR("action:" + intent.getAction());
		try {
			FyApplication app = (FyApplication)context.getApplicationContext();
			boolean pushEnabled = app.isEnablePushNotification();
			if (pushEnabled&&app.getLoginUser()!=null) {
				PushServiceUtil pushServiceUtil = new PushServiceUtil();
				// A broadcast with a null action throws here and is absorbed by the catch below.
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					app.removePullServiceManager();
				}
				pushServiceUtil.startPNService(context, (FyApplication)context.getApplicationContext());
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}

	}

}
