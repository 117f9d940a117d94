/*
 * Builds a Material alert dialog where a user picks which parts of a shift they want: the whole
 * shift, chosen weekdays, or chosen calendar dates. The constructor wires a three-way toggle whose
 * checked button sets the mode string and shows either the weekday chips or the calendar. It also
 * enables only the weekday chips the shift runs on and bounds the calendar by the shift's start
 * and end. Tapping the interest button turns the current selection into a list of strings and
 * passes it, with the mode, to the listener, which must be set before either button is tapped.
 */
package com.lanletia.fragments.rapid_deployment.available_shifts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.databinding.ShiftScheduleSelectionBinding;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.helpers.Commons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ShiftScheduleSelectionDialog extends MaterialAlertDialogBuilder {

    private Context context;

    private ShiftScheduleSelectionBinding b;

    private Shift shift;
    private SplitShiftController splitShiftController;

    /**
     * Mode passed to the listener: "default", "byDays" or "byDates". It starts at "default" to
     * match the button checked in the constructor.
     */
    private String type = "default";

    private ShiftScheduleDialogListener listener;

    /**
     * Rebuilt on each tap of the interest button, so it holds only the selection at that moment.
     */
    private List<String> selectedDays;

    public ShiftScheduleSelectionDialog(Context context, Shift shift) {
        super(context);
        this.context = context;
        this.b = ShiftScheduleSelectionBinding.inflate(LayoutInflater.from(context));

        this.shift = shift;

        this.splitShiftController = new SplitShiftController();

        // The button is checked before the listener is attached, so this initial check raises no
        // callback; type already holds the matching value.
        this.b.toggleSplitShift.check(b.btnDefault.getId());
        this.b.toggleSplitShift.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The toggle group also reports buttons becoming unchecked; only the newly checked
            // button decides the mode and which picker is visible.
            if (isChecked) {
                if (checkedId == b.btnByDays.getId()) {
                    type = "byDays";
                    b.calendar.setVisibility(View.GONE);
                    b.chipScrollView.setVisibility(View.VISIBLE);
                    Commons.toggleHideShow(true, b.parent, b.chipScrollView);
                } else if (checkedId == b.btnByDates.getId()) {
                    type = "byDates";
                    b.calendar.setVisibility(View.VISIBLE);
                    b.chipScrollView.setVisibility(View.GONE);
                    Commons.toggleHideShow(true, b.parent, b.calendar);
                } else {
                    // Any other checked button, including the default one, hides both pickers, and
                    // no selection is read in this mode.
                    type = "default";
                    b.calendar.setVisibility(View.GONE);
                    b.chipScrollView.setVisibility(View.GONE);
                }
            }
        });

        initDayPicker();

        // The calendar range comes from the shift's own millisecond bounds, so nothing before its
        // start or after its end can be picked; the controller supplies further days to disable
        // inside that range.
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(shift.getEndDateMillis());

        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(shift.getStartDateMillis());

        b.calendar.setMinimumDate(minCal);
        b.calendar.setMaximumDate(maxCal);
        b.calendar.setDisabledDays(splitShiftController.getDisabledDates(shift));

        b.btnCancel.setOnClickListener(view -> listener.onCancel());
        b.btnInterested.setOnClickListener(view -> {
            // The selection is read here rather than on each chip or date change, so whatever is
            // checked at tap time is what the listener gets; with nothing selected a toast shows
            // and the listener still receives an empty list.
            initSelectedDays();
            listener.onInterested(type, selectedDays);
        });

        this.setView(b.getRoot());
    }

    public void setListener(ShiftScheduleDialogListener listener) {
        this.listener = listener;
    }

    private void initDayPicker() {
        // Enables only chips whose three-letter code is in the shift's days; any other code
        // matches no case and is ignored, and a repeated code just restyles the same chip.
        for (String dayName : this.shift.getDays()) {
            switch (dayName) {
                case "mon":
                    initChipState(this.b.chipMonday);
                    break;
                case "tue":
                    initChipState(this.b.chipTuesday);
                    break;
                case "wed":
                    initChipState(this.b.chipWednesday);
                    break;
                case "thu":
                    initChipState(this.b.chipThursday);
                    break;
                case "fri":
                    initChipState(this.b.chipFriday);
                    break;
                case "sat":
                    initChipState(this.b.chipSaturday);
                    break;
                case "sun":
                    initChipState(this.b.chipSunday);
                    break;
            }
        }
    }

    /**
     * Maps checked chips back to the same three-letter codes initDayPicker reads. The switch
     * matches the chip labels, so changing a label in the layout silently drops that day. "byDates"
     * reads the calendar selection, and "default" leaves the list empty.
     */
    private void initSelectedDays() {
        selectedDays = new ArrayList<>();
        if (type.equals("byDays")) {
            List<Integer> chipIDs = this.b.chipDayGroup.getCheckedChipIds();
            if (chipIDs.size() > 0) {
                for (int id : chipIDs) {
                    Chip chip = this.b.chipDayGroup.findViewById(id);
                    if (chip.isChecked()) {
                        switch (chip.getText().toString()) {
                            case "M":
                                selectedDays.add("mon");
                                break;
                            case "T":
                                selectedDays.add("tue");
                                break;
                            case "W":
                                selectedDays.add("wed");
                                break;
                            case "TH":
                                selectedDays.add("thu");
                                break;
                            case "F":
                                selectedDays.add("fri");
                                break;
                            case "SA":
                                selectedDays.add("sat");
                                break;
                            case "SU":
                                selectedDays.add("sun");
                                break;
                        }
                    }
                }
            } else {
                Toast.makeText(this.context, "Select a date", Toast.LENGTH_LONG).show();
            }
        } else if (type.equals("byDates")) {
            // Each picked date becomes a year-month-day string with two-digit month and day;
            // Locale.ROOT keeps the digits ASCII whatever the device language.
            List<Calendar> dateList = this.b.calendar.getSelectedDates();
            if (dateList.size() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                for (Calendar cal : dateList) {
                    selectedDays.add(sdf.format(cal.getTimeInMillis()));
                }
            } else {
                Toast.makeText(this.context, "Select a date", Toast.LENGTH_LONG).show();
            }
        }
    }

    private ColorStateList getColorStateList(int rid) {
        // Context.getColorStateList exists only from API 23, so below that this returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(rid);
        }
        return null;
    }

    /**
     * Styles a chip for a weekday the shift runs on: enabled, with the shift chip background, text
     * and stroke colour state lists and a 2 px stroke.
     */
    private void initChipState(Chip chip) {
        chip.setEnabled(true);
        chip.setTextColor(ContextCompat.getColor(this.context, R.color.general_white));
        chip.setChipBackgroundColor(this.getColorStateList(R.color.shift_chip_bg_color));
        chip.setTextColor(this.getColorStateList(R.color.shift_chip_text_color));
        chip.setChipStrokeColor(this.getColorStateList(R.color.shift_chip_stroke_tint));
        chip.setChipStrokeWidth(2.0f);
    }

    /**
     * onInterested receives the mode string and the list built by initSelectedDays: weekday codes,
     * date strings, or empty in default mode.
     */
    public interface ShiftScheduleDialogListener {
        void onCancel();
        void onInterested(String type, List<String> selectedDates);
    }
}
