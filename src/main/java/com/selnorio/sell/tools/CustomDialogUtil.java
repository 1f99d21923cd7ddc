/*
 * Every public method goes through buildDialog, which inflates dialog_custom, sets the title and
 * buttons, and makes each click dismiss before calling the listener. The variants then either fill
 * the message TextView or place a view into the dialog_content frame through setContent, and
 * finally call show(). Each returns the shown Dialog so callers can dismiss it themselves. The
 * wheel variant wraps its own listener in a ConfirmDialogListener that reads the wheel's current
 * index at the moment of the positive click.
 */
package com.selnorio.sell.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.view.wheel.widget.WheelView;
import cn.rick.core.view.wheel.widget.adapters.ArrayWheelAdapter;

import com.selnorio.sell.R;

/**
 * The app's confirm dialogs: a title, a message (may hold simple HTML such as a red font) or a
 * caller's content view, and a positive and a negative button. An empty negative text leaves a
 * single button. Either button closes the dialog, then tells the listener.
 */
public class CustomDialogUtil {

	/**
	 * Result of the wheel dialog: the index chosen on the wheel (-1 = none).
	 */
	public interface ConfirmWheelDialogListener {
		/**
		 * Called after the dialog has been dismissed, with the index the wheel showed at that
		 * moment.
		 */
		public void onPositive(DialogInterface dialog, int index);

		public void onNegative(DialogInterface dialog);
	}

	public static Dialog showCustomDialog(Context context, String title, String message,
			String positive, String negative, ConfirmDialogListener listener) {
		Dialog dialog = buildDialog(context, title, positive, negative, listener);
		TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_message);
		tv_message.setVisibility(View.VISIBLE);
		// Html.fromHtml renders tags such as a font color, so plain text containing < or & is
		// parsed as HTML too. A null message shows empty text.
		tv_message.setText(message == null ? "" : Html.fromHtml(message));
		dialog.show();
		return dialog;
	}

	public static Dialog showCustomDialog(Context context, int titleRes, int messageRes,
			int positiveRes, int negativeRes, ConfirmDialogListener listener) {
		// A resource id of 0 becomes an empty string. Passing 0 as negativeRes gives a
		// single-button dialog, and 0 as titleRes hides the title.
		return showCustomDialog(context, getText(context, titleRes), getText(context, messageRes),
				getText(context, positiveRes), getText(context, negativeRes), listener);
	}

	/**
	 * A dialog around the caller's own view (e.g. an input box). paddingDp pads the content.
	 */
	public static Dialog showCustomDialogWithContent(Context context, String title, View content,
			int paddingDp, String positive, String negative, ConfirmDialogListener listener) {
		Dialog dialog = buildDialog(context, title, positive, negative, listener);
		setContent(context, dialog, content, paddingDp);
		dialog.show();
		return dialog;
	}

	public static Dialog showCustomDialogWithContentNotitle(Context context, View content,
			int paddingDp, String positive, String negative, ConfirmDialogListener listener) {
		return showCustomDialogWithContent(context, null, content, paddingDp, positive, negative,
				listener);
	}

	/**
	 * A dialog holding one wheel over the adapter's items; the positive button reports the index
	 * shown on the wheel.
	 */
	public static Dialog showCustomWheelDialog(Context context, ArrayWheelAdapter<String> adapter,
			String title, String positive, String negative,
			final ConfirmWheelDialogListener listener) {
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_wheel, null);
		final WheelView wheel = (WheelView) content.findViewById(R.id.wheel);
		wheel.setViewAdapter(adapter);
		// Starts on the first item without animation, so pressing the positive button straight
		// away reports index 0.
		wheel.setCurrentItem(0, false);
		Dialog dialog = buildDialog(context, title, positive, negative, new ConfirmDialogListener() {

			@Override
			public void onPositive(DialogInterface dialog) {
				if (listener != null) {
					int index = wheel.getCurrentItem();
					// Any negative index is reported as -1, the "none" value of
					// ConfirmWheelDialogListener.
					listener.onPositive(dialog, index < 0 ? -1 : index);
				}
			}

			@Override
			public void onNegative(DialogInterface dialog) {
				if (listener != null) {
					listener.onNegative(dialog);
				}
			}
		});
		setContent(context, dialog, content, 0);
		dialog.show();
		return dialog;
	}

	private static String getText(Context context, int resId) {
		return resId == 0 ? "" : context.getResources().getString(resId);
	}

	private static void setContent(Context context, Dialog dialog, View content, int paddingDp) {
		FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.dialog_content);
		// A null content adds nothing and leaves the frame's padding and visibility as the layout
		// set them.
		if (content != null) {
			// Detaches a view still attached elsewhere, because addView refuses a child that
			// already has a parent.
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			// Converts dp to pixels by screen density; for example, 10 dp at density 2.0 gives 20
			// px on each side.
			int padding = (int) (paddingDp * context.getResources().getDisplayMetrics().density);
			layout.setPadding(padding, padding, padding, padding);
			layout.addView(content);
			layout.setVisibility(View.VISIBLE);
		}
	}

	private static Dialog buildDialog(Context context, String title, String positive,
			String negative, final ConfirmDialogListener listener) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_custom);
		// Touches outside do not close the dialog. The back key still can, and then neither
		// listener method is called.
		dialog.setCanceledOnTouchOutside(false);

		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}

		Button bt_positive = (Button) dialog.findViewById(R.id.dialog_positive);
		Button bt_negative = (Button) dialog.findViewById(R.id.dialog_negative);
		// An empty positive text falls back to the app's OK string, so the dialog always shows a
		// positive button.
		bt_positive.setText(TextUtils.isEmpty(positive)
				? context.getString(R.string.dialog_button_ok) : positive);
		bt_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the listener always receives an already closed
				// dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onPositive(dialog);
				}
			}
		});
		// An empty negative text hides the button and never sets its click listener, so onNegative
		// is then never called.
		if (TextUtils.isEmpty(negative)) {
			bt_negative.setVisibility(View.GONE);
		} else {
			bt_negative.setText(negative);
			bt_negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onNegative(dialog);
					}
				}
			});
		}
		return dialog;
	}
}
