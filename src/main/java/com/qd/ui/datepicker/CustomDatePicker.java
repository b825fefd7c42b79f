package com.qd.ui.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a day (and, with precise time, an hour and minute) between a begin and an end
 * time given as "yyyy-MM-dd HH:mm". "确定" hands the picked time to the callback.
 */
public class CustomDatePicker {

    public interface Callback {
        /** @param timestamp the picked time in ms (the day at 00:00 when no time is shown) */
        void onTimeSelected(long timestamp);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final Callback callback;
    private final Date begin;
    private final Date end;
    private boolean cancelable = true;
    private boolean canShowPreciseTime;
    private boolean onlyYearMonthDay;

    /**
     * Both bounds are parsed once here; a null or unparsable one leaves that side of the picker
     * open.
     */
    public CustomDatePicker(Context context, Callback callback, String beginTime, String endTime) {
        this.context = context;
        this.callback = callback;
        this.begin = parse(beginTime);
        this.end = parse(endTime);
    }

    /** Whether back or a tap outside closes the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Whether hour and minute can be picked too. */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    /** No effect: the platform picker decides how its wheels scroll. */
    public void setScrollLoop(boolean scrollLoop) {
    }

    /** No effect: the platform picker decides how it animates. */
    public void setCanShowAnim(boolean canShowAnim) {
    }

    /** Only year, month and day are picked, whatever setCanShowPreciseTime says. */
    public void onlyShowYearMonthDay() {
        this.onlyYearMonthDay = true;
    }

    /** Opens the dialog at the given time ("yyyy-MM-dd HH:mm"; now if it does not parse). */
    public void show(String dateTime) {
        // Stays at now when dateTime is null or does not parse.
        Calendar start = Calendar.getInstance();
        Date date = parse(dateTime);
        if (date != null) {
            start.setTime(date);
        }

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        final DatePicker datePicker = new DatePicker(context);
        if (begin != null) {
            datePicker.setMinDate(begin.getTime());
        }
        if (end != null) {
            datePicker.setMaxDate(end.getTime());
        }
        // The bounds are set before the date, so the picker opens within begin and end.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH));
        root.addView(datePicker);

        final TimePicker timePicker;
        // onlyShowYearMonthDay wins over setCanShowPreciseTime, whichever of them was called
        // first.
        if (canShowPreciseTime && !onlyYearMonthDay) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            // setHour and setMinute need API level 23 or higher.
            timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(start.get(Calendar.MINUTE));
            root.addView(timePicker);
        } else {
            timePicker = null;
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops the seconds and milliseconds of now, so without a time picker the
            // result is the day at 00:00:00.000.
            picked.clear();
            // DatePicker and Calendar both count months from 0, so March is 2 in each and passes
            // through unchanged.
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            if (timePicker != null) {
                picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                picked.set(Calendar.MINUTE, timePicker.getMinute());
            }
            // The dialog is closed before the callback runs, so a callback that opens another
            // screen or throws leaves no dialog behind.
            dialog.dismiss();
            callback.onTimeSelected(picked.getTimeInMillis());
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.show();
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // A new format on each call, as SimpleDateFormat is not thread-safe. A text without the
        // time part, like "yyyy-MM-dd", fails to parse and gives null.
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
