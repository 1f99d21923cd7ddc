/*
 * Inflates toast_custom and hides the title row when the title is null or empty. A null message
 * becomes empty text, and the view is shown as a toast of the given duration.
 */
package com.selnorio.sell.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorio.sell.R;

/**
 * A toast with a bold title line above the message (used for reminders that fire while the app
 * runs).
 */
public class CustomToastUtil {

	public static void showToast(Context context, String title, String message, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
		TextView tv_title = (TextView) view.findViewById(R.id.toast_title);
		TextView tv_message = (TextView) view.findViewById(R.id.toast_message);
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}
		tv_message.setText(message == null ? "" : message);
		// Built on the application context, so the toast keeps no reference to the context passed
		// in, which may be an activity.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}
}
