/*
 * Builds the dial intent first, shows the confirm dialog, and returns the intent at once, before
 * the user has answered. The intent is started only from the positive button.
 */
package com.selnorio.sell.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.rick.core.inter.ConfirmDialogListener;

import com.selnorio.sell.R;

/**
 * Phone calls: asks for confirmation (dialog titled with the given string, showing the number),
 * then opens the dialer on the number.
 */
public class TelUtil {

	/**
	 * Shows the confirm dialog and, on yes, starts the dial intent. listener (may be null) hears
	 * the choice after the dial intent was started. Returns the dial intent, or null for an empty
	 * number (then nothing is shown).
	 */
	public static Intent getCallIntent(String phone, int titleRes, final Activity activity,
			final ConfirmDialogListener listener) {
		// A null activity also returns null without showing anything.
		if (TextUtils.isEmpty(phone) || activity == null) {
			return null;
		}
		// Trims surrounding spaces, while inner characters pass unchanged into the tel: uri.
		final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		CustomDialogUtil.showCustomDialog(activity, activity.getString(titleRes), phone,
				activity.getString(R.string.text_call), activity.getString(R.string.dialog_button_cancel),
				new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						// A failure to start the dialer, such as no app handling ACTION_DIAL, is
						// only logged, and the listener is still told.
						try {
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listener != null) {
							listener.onPositive(dialog);
						}
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						if (listener != null) {
							listener.onNegative(dialog);
						}
					}
				});
		return intent;
	}
}
