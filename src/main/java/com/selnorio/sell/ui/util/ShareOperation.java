/*
 * shareMessage only binds a trigger view to shareMessageDirect. shareMessageDirect builds one
 * Share from the arguments, with null text turned into "". It opens a full-width dialog anchored
 * to the bottom, whose buttons all capture that same Share. The other-apps and copy buttons both
 * take their text from buildText, so they always carry the same string.
 */
package com.selnorio.sell.ui.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.rick.core.sop.ShareUtil;
import cn.rick.core.sop.bean.Share;

import com.selnorio.sell.R;

/**
 * The share panel of the app. Targets: "send to a chat" inside the app (only when a
 * ShareClickListener is given; it receives the Share), other apps through the system chooser
 * (plain text: content and link; stands in for the social-network share SDK), and copying the link.
 */
public class ShareOperation {

	/**
	 * Makes trigger open the share panel with this message when clicked.
	 */
	public static void shareMessage(final Activity activity, final View root, final String title,
			final String content, final String imageUrl, final String targetUrl, View trigger,
			final Application application, final ShareUtil.ShareClickListener listener) {
		// With no trigger view, nothing is bound and the panel can never open from this call.
		if (trigger == null) {
			return;
		}
		trigger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arguments are captured when shareMessage runs, so later clicks share those
				// same values.
				shareMessageDirect(activity, root, title, content, imageUrl, targetUrl, application,
						listener);
			}
		});
	}

	/**
	 * Opens the share panel now.
	 */
	public static void shareMessageDirect(final Context context, View root, String title,
			String content, String imageUrl, String targetUrl, Application application,
			final ShareUtil.ShareClickListener listener) {
		final Share share = new Share();
		share.setTitle(title == null ? "" : title);
		share.setDescription(content == null ? "" : content);
		// An empty image URL is stored as null rather than "".
		share.setThumbUrl(TextUtils.isEmpty(imageUrl) ? null : imageUrl);
		share.setWebpageUrl(targetUrl == null ? "" : targetUrl);

		// The dialog is built anew on every call, and its listeners capture this call's share.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.share_panel);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		View chat = dialog.findViewById(R.id.share_chat);
		// Without a listener there is nobody to receive an in-app share, so the chat target is
		// hidden.
		if (listener == null) {
			chat.setVisibility(View.GONE);
		} else {
			chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed first on every target, so the panel is gone before
					// another screen or the chooser opens.
					dialog.dismiss();
					listener.onShareClick(v, share);
				}
			});
		}
		dialog.findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
				send.putExtra(Intent.EXTRA_TEXT, buildText(share));
				Intent chooser = Intent.createChooser(send, context.getString(R.string.text_share_to));
				// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
				// is not an Activity.
				if (!(context instanceof Activity)) {
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// If no activity can handle the chooser, the exception is printed and the click
				// does nothing more.
				try {
					context.startActivity(chooser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// When no clipboard service is returned, nothing is copied and no toast appears.
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText(share.getTitle(), buildText(share)));
					Toast.makeText(context, R.string.text_share_copied, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The description is used, otherwise the title, then a space and the link if there is one. A
	 * blank description, title "Spring sale" and a link give "Spring sale" plus a space and the
	 * link. With no text at all, the link alone is returned without a leading space.
	 */
	private static String buildText(Share share) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(share.getDescription())) {
			text.append(share.getDescription());
		} else if (!TextUtils.isEmpty(share.getTitle())) {
			text.append(share.getTitle());
		}
		if (!TextUtils.isEmpty(share.getWebpageUrl())) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(share.getWebpageUrl());
		}
		return text.toString();
	}
}
