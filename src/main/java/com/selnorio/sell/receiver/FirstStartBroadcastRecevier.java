/*
 * Re-registers stored alarms after the device boots: on BOOT_COMPLETED it loads every alarm from
 * AlarmDBService and hands each one whose addtime is still ahead of the current time to
 * AlarmManager, which later fires the "com.selnorio.alarm.sell" broadcast carrying the alarm id.
 */
package com.selnorio.sell.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.rick.core.util.TimeUtil;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.ui.alarm.AlarmDBService;

import java.util.List;

public class FirstStartBroadcastRecevier extends BroadcastReceiver {

	private SharedPreferences sharedPref;
	private AlarmManager am;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		final FyApplication app = (FyApplication)context.getApplicationContext();
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			List<AlarmModel> alarms = AlarmDBService.getDBService(context).getAlarms(null, null);
			for(AlarmModel alarm:alarms){
				// Alarms at or before the current time are not registered again here.
				if(alarm.getAddtime()>TimeUtil.getCurrentTime()){
					addSystemAlarm(context,alarm);
				}
			}
		} 
	}
	
	private void addSystemAlarm(Context mContext,AlarmModel alarm){
		Intent intent = new Intent("com.selnorio.alarm.sell");
		intent.putExtra("id", alarm.getId());
		// The alarm id is the request code and FLAG_UPDATE_CURRENT is set, so registering the same
		// id again updates the existing PendingIntent instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// addtime is treated as seconds and cast to long before multiplying, so 2,000,000,000
		// becomes 2,000,000,000,000 ms instead of overflowing an int.
		am.set(AlarmManager.RTC_WAKEUP, (long)alarm.getAddtime()*1000, sender);
	}

}
