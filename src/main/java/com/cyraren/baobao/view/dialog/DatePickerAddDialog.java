/*
 * Keeps an out-of-range OK from closing the dialog by moving the positive action from onClick into
 * dismiss. onClick records which button was pressed and forwards only non-positive buttons, while
 * onDateChanged tracks the date on screen. The dismiss that follows closes the dialog on negative.
 * On positive it runs the range check and, if the date passes, delivers it through the parent's
 * positive onClick before closing.
 */
package com.cyraren.baobao.view.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.Toast;

import com.af.utils.DateUtil;

/**
 * Date dialog that stays open when OK is pressed on a date outside the optional min and max
 * bounds; only a date within them reaches the listener.
 */
public class DatePickerAddDialog extends DatePickerDialog {

    /**
     * Starts as negative, so a dismiss with no button press closes the dialog; any other value,
     * such as neutral, makes dismiss do nothing.
     */
    private int which = BUTTON_NEGATIVE;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    private String formatMinDate;
    private String formatMaxDate;

    private Context context;
    private String toastMsg;

    public DatePickerAddDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        this.context = context;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * 设置超出范围的提示
     *
     * @param toastMsg 提示
     */
    public void setToastMsg(String toastMsg) {
        this.toastMsg = toastMsg;
    }

    /**
     * 设置最大时间 1900-01-01
     *
     * @param maxDate 最大时间
     */
    public void setFormatMaxDate(String maxDate) {
        this.formatMaxDate = maxDate;
    }

    /**
     * 设置最小时间
     *
     * @param minDate 最小时间
     */
    public void setFormatMinDate(String minDate) {
        this.formatMinDate = minDate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK hands the date on in dismiss(), once it has passed the range check.
        if (which != BUTTON_POSITIVE) {
            super.onClick(dialog, which);
        }
        this.which = which;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month,
                              int day) {
        super.onDateChanged(view, year, month, day);
        // The constructor only seeds these fields; this keeps them equal to the date the picker
        // shows, which the range check reads.
        this.year = year;
        this.monthOfYear = month;
        this.dayOfMonth = day;
    }

    @Override
    public void dismiss() {
        if (which == BUTTON_NEGATIVE) {
            super.dismiss();
        } else if (which == BUTTON_POSITIVE) {
            if (checkChooseDateTime()) {
                // Runs the parent's positive handling, which passes the date to the listener, only
                // once the check has passed.
                super.onClick(this, BUTTON_POSITIVE);
                super.dismiss();
            }
        }
    }

    /**
     * 判断选择的时间是否在范围内
     *
     * @return true 合理  false 不合理
     */
    private boolean checkChooseDateTime() {
        if (TextUtils.isEmpty(formatMinDate) && TextUtils.isEmpty(formatMaxDate))
            return true;

        // The picker's month is zero-based and the parts are unpadded here, so 2020, 0, 5 gives
        // "2020-1-5".
        String chooseDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        boolean flag = true;
        //比较选择时间是否在范围内
        if (!TextUtils.isEmpty(formatMinDate) && DateUtil.compare1DayGraterThan2Day(formatMinDate, chooseDate)) {
            if (!TextUtils.isEmpty(toastMsg)) {
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
            }
            flag = false;
            // Resetting to negative means the next dismiss, such as one from the back key, closes
            // the dialog instead of checking again.
            which = BUTTON_NEGATIVE;
        } else if (!TextUtils.isEmpty(formatMaxDate) && DateUtil.compare1DayGraterThan2Day(chooseDate, formatMaxDate)) {
            if (!TextUtils.isEmpty(toastMsg)) {
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
            }
            flag = false;
            which = BUTTON_NEGATIVE;
        }

        return flag;
    }
}
