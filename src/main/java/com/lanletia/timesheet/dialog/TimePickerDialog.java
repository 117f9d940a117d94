/*
 * Shows a time picker for one time-card event (clock in, clock out, start of break or end of
 * break) and hands the chosen instant to an OnSubmitListener. The caller builds it with the card,
 * company location, start time and break details. The caller must call setType before the dialog
 * is shown, because initViews switches on type. onCreate closes the dialog at once when no
 * listener is set, and onViewCreated builds the views only when one is, so a dialog that lacks its
 * card and location never reaches initViews. The picker is filled and read in the company
 * location's time zone. On submit, the picked hour and minute are joined to the day of time, or of
 * the card's date, to make the returned millis.
 */
package com.lanletia.timesheet.dialog;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeSheetCompanyLocation;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "TimePickerDialog";
    private TimeSheetCompanyLocation companyLocation;
    private TimeCard timeCard;
    /**
     * isTimeOut is set only when type is TIME_OUT. isHelper hides Cancel and turns off cancelling.
     * isEdit is passed back to the listener unchanged.
     */
    private boolean isTimeOut = false, isHelper = false, isEdit;
    private View v;
    private TextView tvTitle, tvCancel, tvSubmit;
    private TimePicker timePicker;
    private String type;
    private OnSubmitListener listener;
    private int breakPosition, breakTimeMinutes;
    /**
     * time seeds the picker and gives the day of the submitted value, and -1 means it has none.
     * clockInTime and clockOutTime are read here only for the log line on submit.
     */
    private long clockInTime, clockOutTime, time, breakInTime, breakOutTime;

    public static final String TIME_IN = "time_in", TIME_OUT = "time_out",
            BREAK_IN = "break_in", BREAK_OUT = "break_out";

    /**
     * breakPosition and breakTimeMinutes are not read here; they go back through onSubmitTime
     * unchanged.
     */
    public TimePickerDialog(boolean isEdit, TimeSheetCompanyLocation companyLocation, TimeCard timeCard
            , long time, int breakPosition, int breakTimeMinutes, OnSubmitListener listener) {
        this.isEdit = isEdit;
        this.companyLocation = companyLocation;
        this.timeCard = timeCard;
        this.listener = listener;
        this.time = time;
        this.breakPosition = breakPosition;
        this.breakTimeMinutes = breakTimeMinutes;
    }

    /**
     * Used by the system to recreate a shown dialog with its screen. Its card and listener are
     * gone then, so it closes at once.
     */
    public TimePickerDialog() {
    }

    /**
     * Takes effect only if called before the view is created, because initViews reads the flag
     * once.
     */
    public void isHelper(boolean isHelper) {
        this.isHelper = isHelper;
    }

    /**
     * Should be TIME_IN, TIME_OUT, BREAK_IN or BREAK_OUT. A null type makes the switch in
     * initViews throw a NullPointerException, and any other string leaves the title as the layout
     * set it.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setClockInTime(long clockInTime) {
        this.clockInTime = clockInTime;
    }

    public void setBreakOutTime(long breakOutTime) {
        this.breakOutTime = breakOutTime;
    }

    public void setClockOutTime(long clockOutTime) {
        this.clockOutTime = clockOutTime;
    }

    public void setBreakInTime(long breakInTime) {
        this.breakInTime = breakInTime;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before inflating, because requestFeature must run before
        // the window's content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = inflater.inflate(R.layout.dialog_time_picker, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppCompatAlertDialogStyle);
        // Works together with the listener check in onViewCreated, so initViews never reads the
        // null card and location of a recreated instance.
        if (listener == null) dismissAllowingStateLoss();
    }

    private void initViews() {
        tvTitle = v.findViewById(R.id.tv_title);
        tvCancel = v.findViewById(R.id.tv_cancel);
        tvSubmit = v.findViewById(R.id.tv_submit);
        timePicker = v.findViewById(R.id.time_picker);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // The zone label in the title is derived from both the card's date and the location's zone
        // id.
        String timeZone = Commons.getTimeZoneName(timeCard.getDate(), companyLocation.getTimeZone());

        switch (type) {
            case TIME_IN:
                tvTitle.setText(getString(R.string.clock_in) + " (" + timeZone + ")");
                break;
            case TIME_OUT:
                isTimeOut = true;
                tvTitle.setText(getString(R.string.clock_out) + " (" + timeZone + ")");
                break;
            case BREAK_IN:
                tvTitle.setText(getString(R.string.end_break) + " (" + timeZone + ")");
                break;
            case BREAK_OUT:
                tvTitle.setText(getString(R.string.start_break) + " (" + timeZone + ")");
                break;
        }

        // With a start time, the picker shows that instant's hour and minute in the company zone.
        // For example, an instant that falls at 08:15 there shows 8 and 15. With -1, resetTime
        // shows the current hour and minute in that zone.
        if (time != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone(companyLocation.getTimeZone()));
            calendar.setTimeInMillis(time);
            Log.d(TAG, "initViews: " + Commons.millisToFullDateTime(calendar.getTimeInMillis()));

            // setHour and setMinute exist from API 23; older releases only have setCurrentHour and
            // setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(calendar.get(Calendar.MINUTE));
            } else {
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            }
        } else {
            resetTime(time);
        }

        if (isHelper) {
            tvCancel.setVisibility(View.GONE);
            setCancelable(false);
        }
    }

    private void resetTime(long resetTo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(companyLocation.getTimeZone()));

        // With -1 the Calendar keeps the current moment from getInstance.
        if (resetTo != -1) {
            calendar.setTimeInMillis(resetTo);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_submit) {
            // The dialog is dismissed before the listener is called, so the listener runs while
            // the dialog is already closing.
            dismiss();

            long selectedTime;

            // The day comes from time (the card's date when time is -1, "now") and the hour and
            // minute from the picker, both in the company zone, so the picked time keeps the
            // original day. For example, picker 14:30 gives the date text followed by "14:30".
            String dateTime = Commons.millisToMMMDDYYYY(time != -1 ? time : timeCard.getDate(), companyLocation.getTimeZone())
                    + " " + getTime();
            Log.d(TAG, "onClick: dateTime " + dateTime);

            selectedTime = Commons.dateTimeToMillis(dateTime, companyLocation.getTimeZone());

            String sDateTime = Commons.millisToFullDateTimeWithTimeZone(clockInTime, companyLocation.getTimeZone()),
                    endDateTime = Commons.millisToFullDateTimeWithTimeZone(clockOutTime, companyLocation.getTimeZone());

            Log.d(TAG, "SELECTED TIME = " + Commons.millisToFullDateTimeWithTimeZone(selectedTime, companyLocation.getTimeZone()) +
                    " \n Clock in time: " + sDateTime +
                    "\n Clock out time: " + endDateTime);

            // Submit is the only path that notifies the listener; Cancel and a back-press return
            // nothing.
            listener.onSubmitTime(type, selectedTime, isEdit, breakPosition, breakTimeMinutes);
        }
    }

    private void showMsgDialog(String msg) {
        Commons.displayMaterialAlertDialog(v.getContext(), "", msg, true, () -> {
        });
    }

    /**
     * Builds "H:M" from the picker's 24-hour values with no zero padding, so 9 and 5 give "9:5";
     * Commons.dateTimeToMillis parses the result.
     */
    private String getTime() {
        String hour = "0", minute = "0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = String.valueOf(timePicker.getHour());
            minute = String.valueOf(timePicker.getMinute());
        } else {
            hour = String.valueOf(timePicker.getCurrentHour());
            minute = String.valueOf(timePicker.getCurrentMinute());
        }

        return hour + ":" + minute;
    }

    /**
     * Receives the type, the picked instant, and the isEdit, breakPosition and breakTimeMinutes
     * values that were given to the constructor.
     */
    public interface OnSubmitListener {
        void onSubmitTime(String type, long selectedTime, boolean isEdit, int breakPosition, int breakTimeMinutes);
    }
}
