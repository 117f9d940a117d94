package com.lanletia.fragments.rapid_deployment.available_shifts;

import com.lanletia.fragments.rapid_deployment.model.Shift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Which days of a shift can't be picked in the schedule dialog.
 */
public class SplitShiftController {

    /** Days from start to end that are full, or on a weekday the shift does not run on. */
    public List<Calendar> getDisabledDates(Shift shift) {
        List<Calendar> disabled = new ArrayList<>();
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        for (Calendar cal : shift.eachDay()) {
            String dayCode = dayFormat.format(cal.getTime()).toLowerCase(Locale.ENGLISH);
            if (shift.isFullSlot(shift, isoFormat.format(cal.getTime())) || (!shift.getDays().isEmpty() && !shift.getDays().contains(dayCode))) {
                disabled.add(cal);
            }
        }
        return disabled;
    }
}
