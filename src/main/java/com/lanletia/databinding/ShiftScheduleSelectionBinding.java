/*
 * Wraps the shift schedule picker: a three-button toggle group (default, by days, by dates), a
 * calendar, a horizontally scrolling group with one chip per weekday, and cancel and interested
 * buttons. inflate creates the layout without a parent and passes it to bind. The constructor
 * keeps the root for getRoot and finds every view once by id.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lanletia.R;

/**
 * View binding of shift_schedule_selection.
 */
public final class ShiftScheduleSelectionBinding implements ViewBinding {
    /**
     * The exact view passed to bind, returned unchanged by getRoot; unlike the first binding here,
     * no root type is required.
     */
    private final View rootView;
    public final LinearLayout parent;
    public final MaterialButtonToggleGroup toggleSplitShift;
    public final MaterialButton btnDefault;
    public final MaterialButton btnByDays;
    public final MaterialButton btnByDates;
    public final CalendarView calendar;
    public final HorizontalScrollView chipScrollView;
    public final ChipGroup chipDayGroup;
    public final Chip chipMonday;
    public final Chip chipTuesday;
    public final Chip chipWednesday;
    public final Chip chipThursday;
    public final Chip chipFriday;
    public final Chip chipSaturday;
    public final Chip chipSunday;
    public final Button btnCancel;
    public final Button btnInterested;

    /**
     * Each field is looked up under root; an id absent from the layout leaves that field null.
     */
    private ShiftScheduleSelectionBinding(View root) {
        rootView = root;
        parent = root.findViewById(R.id.parent);
        toggleSplitShift = root.findViewById(R.id.toggle_split_shift);
        btnDefault = root.findViewById(R.id.btn_default);
        btnByDays = root.findViewById(R.id.btn_by_days);
        btnByDates = root.findViewById(R.id.btn_by_dates);
        calendar = root.findViewById(R.id.calendar);
        chipScrollView = root.findViewById(R.id.chip_scroll_view);
        chipDayGroup = root.findViewById(R.id.chip_day_group);
        chipMonday = root.findViewById(R.id.chip_monday);
        chipTuesday = root.findViewById(R.id.chip_tuesday);
        chipWednesday = root.findViewById(R.id.chip_wednesday);
        chipThursday = root.findViewById(R.id.chip_thursday);
        chipFriday = root.findViewById(R.id.chip_friday);
        chipSaturday = root.findViewById(R.id.chip_saturday);
        chipSunday = root.findViewById(R.id.chip_sunday);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnInterested = root.findViewById(R.id.btn_interested);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ShiftScheduleSelectionBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no parent layout params, so its own layout width and
        // height attributes are ignored; the caller places the view in whatever container shows
        // it.
        return bind(inflater.inflate(R.layout.shift_schedule_selection, null, false));
    }

    /**
     * The view should be the root of shift_schedule_selection, or the lookups find nothing and the
     * fields stay null.
     */
    public static ShiftScheduleSelectionBinding bind(View view) {
        return new ShiftScheduleSelectionBinding(view);
    }
}
