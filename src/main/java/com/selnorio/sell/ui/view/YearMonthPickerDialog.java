/*
 * Builds on the platform date dialog. The constructor switches the picker to spinners, hides the
 * day spinner and sets the title, and onDateChanged sets the title again on every spinner change.
 * The listener still receives a full year, month and day.
 */
package com.selnorio.sell.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * Date dialog for choosing a month: the picker shows year and month spinners only (the day
 * spinner is hidden) and the title shows the chosen "yyyy年MM月".
 */
public class YearMonthPickerDialog extends DatePickerDialog {

	public YearMonthPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		// The Holo dialog theme gives the spinner form of the DatePicker.
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
		DatePicker picker = getDatePicker();
		picker.setCalendarViewShown(false);
		picker.setSpinnersShown(true);
		hideDaySpinner(picker);
		setMonthTitle(year, monthOfYear);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setMonthTitle(year, month);
	}

	private void setMonthTitle(int year, int monthOfYear) {
		// The picker's month is 0-based; e.g. 0 becomes 1 and is padded to "01".
		int month = monthOfYear + 1;
		setTitle(year + "年" + (month < 10 ? "0" + month : "" + month) + "月");
	}

	private static void hideDaySpinner(DatePicker picker) {
		// Looks up the framework's "day" id at run time. An id of 0 or a view not found in the
		// picker leaves the day spinner shown.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View day = picker.findViewById(dayId);
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
	}
}
