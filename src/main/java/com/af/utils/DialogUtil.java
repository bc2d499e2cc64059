/*
 * Wraps DatePickerAddDialog for a TextView that holds a date. The field's current text seeds the
 * picker, and the pick is written back in the same yyyy-MM-dd form, so the field can be reopened
 * and read again.
 */
package com.af.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cyraren.baobao.view.dialog.DatePickerAddDialog;

import java.util.Calendar;
import java.util.Locale;

public class DialogUtil {

	/**
	 * Opens the date picker on currentDate (today when null) and writes the chosen date into
	 * target as yyyy-MM-dd. A date after maxDate is not written: the dialog shows toastMsg and
	 * stays open.
	 */
	public static void showDateDialogWithMaxDate(Activity activity, final TextView target, String currentDate,
			final String maxDate, String toastMsg) {
		Calendar c = Calendar.getInstance();
		if (!TextUtils.isEmpty(currentDate)) {
			c.setTime(DateUtil.strToDate(currentDate));
		}
		DatePickerAddDialog dialog = new DatePickerAddDialog(activity, new DatePickerDialog.OnDateSetListener() {
			// The picker's month is 0-based, hence month + 1. %02d pads the parts, so month 2 and
			// day 7 are written as -03-07.
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The dialog reports only a date that has passed its range check.
				target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setFormatMaxDate(maxDate);
		dialog.setToastMsg(toastMsg);
		dialog.show();
	}
}
