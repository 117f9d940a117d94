package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Stand-in for HorizontalPicker of com.github.jhonnyx2012:horizontal-picker, which no registry
 * here serves; only the members the app calls. A scrollable row of days from today on: picking
 * one (a tap or setDate) marks it and calls the listener with that day at midnight. This row has
 * no "today" button, so its two settings are taken and not used.
 */
public class HorizontalPicker extends HorizontalScrollView {
    private static final int DAYS = 60;
    private final LinearLayout row;
    private DatePickerListener listener;
    private int dateSelectedColor = Color.LTGRAY;

    public interface DatePickerListener {
        void onDateSelected(DateTime dateSelected);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        dateSelectedColor = color;
        return this;
    }

    public HorizontalPicker setTodayButtonTextColor(int color) {
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        return this;
    }

    public void init() {
        row.removeAllViews();
        DateTime today = new DateTime().withTimeAtStartOfDay();
        for (int i = 0; i < DAYS; i++) {
            DateTime day = today.plusDays(i);
            TextView cell = new TextView(getContext());
            cell.setText(day.toString("EEE\nd"));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(24, 12, 24, 12);
            cell.setOnClickListener(v -> setDate(day));
            row.addView(cell);
        }
    }

    public void setDate(DateTime date) {
        DateTime day = date.withTimeAtStartOfDay();
        int index = Days.daysBetween(new DateTime().withTimeAtStartOfDay(), day).getDays();
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setBackgroundColor(i == index ? dateSelectedColor : Color.TRANSPARENT);
        }
        if (listener != null) {
            listener.onDateSelected(day);
        }
    }
}
