/*
 * Turns an incoming broadcast carrying an alarm id into a visible reminder. It reloads the alarm
 * from AlarmDBService, broadcasts a menu message-count refresh, then posts a notification and a
 * long toast with the alarm's message. An id with no stored alarm is ignored.
 */
package com.selnorio.sell.ui.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selnorio.sell.MenuActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.tools.CustomToastUtil;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver
{
	private Random random = new Random();

	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		// A missing extra yields id 0, which is looked up like any other; a null result skips
		// everything below.
		int id = intent.getIntExtra(AlarmReceiver.INTENT_ID, 0);
		final AlarmModel data = AlarmDBService.getDBService(context).getAlarm(id);
		if( data != null)
		{
			// Lets listeners for this action recount messages before the notification appears.
			Intent intentRefresh = new Intent("com.selnorio.action.refresh_menu_message_count.sell");
			context.sendBroadcast(intentRefresh);
			NotificationManager notificationManager = (NotificationManager) context
	                .getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification.Builder notification = new Notification.Builder(context);
			notification.setSmallIcon(R.drawable.ic_launcher);
			notification.setDefaults(Notification.FLAG_INSISTENT
					| Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			notification.setAutoCancel(true);
			notification.setWhen(System.currentTimeMillis());
			notification.setTicker(data.getMessage());
			
			// 设置跳转的Intent
			Intent toIntent = new Intent(context, MenuActivity.class);
			toIntent.putExtra("NOTIFICATION_DATA", data);
			toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			toIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
			toIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
			toIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			toIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			// Using the alarm id as request code keeps one PendingIntent per alarm;
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a tap opens
			// MenuActivity with this alarm's data.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
	                data.getId(), toIntent,
	                PendingIntent.FLAG_UPDATE_CURRENT);
			String title = "安居提醒";
			// 设置信息
			notification.setContentTitle(title).setContentText(data.getMessage()).setContentIntent(contentIntent);
			// A random notification id makes each alarm add its own notification instead of
			// replacing the previous one, unless two random ids happen to match.
			notificationManager.notify(random.nextInt(), notification.build());
			
			CustomToastUtil.showToast(context, "安居提醒", data.getMessage(), Toast.LENGTH_LONG);
		}
	}
	
	final public static String INTENT_ID = "id";
}
