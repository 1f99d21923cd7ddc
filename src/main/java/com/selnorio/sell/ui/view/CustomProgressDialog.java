/*
 * Builds its layout in onCreate and applies the text id that setResId stored beforehand.
 */
package com.selnorio.sell.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selnorio.sell.R;

/**
 * Loading dialog of the app's tasks: a spinner over the text set by setResId.
 */
public class CustomProgressDialog extends Dialog {

	private int resId;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
		// onCreate runs when the dialog is first shown, so setResId must come before that. A later
		// call does not change the text, and 0 keeps the layout's own text.
		if (resId != 0) {
			((TextView) findViewById(R.id.tv_loading)).setText(resId);
		}
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
