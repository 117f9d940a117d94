/*
 * Shows each time card of one time sheet as a row with four time buttons and a sign-off button,
 * and keeps them in step with edits. newInstance puts the sheet in the arguments; onCreate reads
 * it back and hands it to TimeSheetActivity as currentTsData. showCards rebuilds every row from
 * that sheet. A picked time is passed to a TimeKeepingProcessor, which reports back through
 * onFailedAddingTime or onSuccessUpdatingTime. Each success redraws the rows and then asks the
 * activity to send its data.
 */
package com.lanletia.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Break;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.bulk_timekeeping.TimeKeepingProcessor;
import com.lanletia.timesheet.dialog.TimePickerDialog;
import com.lanletia.timesheet.manager_selection.ManagerSelectionActivity;

/**
 * The time cards of one time sheet (TimeSheetActivity.currentTsData): time in, break, time out.
 * A tap on a time opens TimePickerDialog; the picked time goes through TimeKeepingProcessor and
 * is then sent to the server. A long press on a recorded time deletes it. Sign off asks a manager
 * to sign a card.
 */
public class TimeCardFragment extends Fragment implements TimeKeepingProcessor.TimeKeepingProcessorListener {
    /**
     * Argument key under which newInstance stores the serialized sheet and onCreate reads it back.
     */
    private static final String TIME_SHEET_DATA = "time_sheet_data";
    /** A manager's signature approves the time sheet. */
    private static final String SIGN_OFF_TYPE = "approved";
    /** In TimeKeepingProcessor's type order: 0 time in, 1 break out, 2 break in, 3 time out. */
    private static final String[] TYPES = {TimePickerDialog.TIME_IN, TimePickerDialog.BREAK_OUT,
            TimePickerDialog.BREAK_IN, TimePickerDialog.TIME_OUT};
    /**
     * VIEWS and LABELS match TYPES index for index: entry i of each belongs to the same time type.
     */
    private static final int[] VIEWS = {R.id.tv_time_in, R.id.tv_break_out, R.id.tv_break_in, R.id.tv_time_out};
    private static final int[] LABELS = {R.string.clock_in, R.string.start_break, R.string.end_break, R.string.clock_out};
    private TimeSheetActivity activity;
    private GetTimeSheetData data;
    private LinearLayout llCards;

    /**
     * Registered when the fragment is constructed, because the Activity Result API needs
     * registration before the fragment starts.
     */
    private final ActivityResultLauncher<Intent> signOffLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled sign-off leaves the cards as they are; only RESULT_OK shows the
                // manager's name and refreshes the sheets.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.showMaterialDialogNoAlertIcon(getString(R.string.signed_off_by,
                            result.getData().getStringExtra(ManagerSelectionActivity.MANAGER_NAME)));
                    activity.refreshTimeSheetLocation(true);
                }
            });

    /**
     * Passing the layout to the Fragment constructor makes the default onCreateView inflate it.
     */
    public TimeCardFragment() {
        super(R.layout.fragment_time_card);
    }

    /**
     * The sheet travels in the arguments bundle, so a re-created fragment finds it there again.
     */
    static TimeCardFragment newInstance(GetTimeSheetData data) {
        Bundle args = new Bundle();
        args.putSerializable(TIME_SHEET_DATA, data);
        TimeCardFragment fragment = new TimeCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TimeSheetActivity, otherwise this cast throws.
        activity = (TimeSheetActivity) requireActivity();
        data = (GetTimeSheetData) requireArguments().getSerializable(TIME_SHEET_DATA);
        // Makes this sheet the activity's current one while the fragment lives.
        activity.currentTsData = data;
        activity.initTransition(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Pops this fragment off the back stack that TimeSheetFragment pushed it onto, which shows
        // the list again.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_title)).setText(data.getLocation().getLocationName());
        llCards = view.findViewById(R.id.ll_cards);
        showCards();
    }

    private void showCards() {
        // Rows are cleared first because showCards runs again after each update; without this,
        // rows would be duplicated.
        llCards.removeAllViews();
        // Every date and time is formatted in the location's time zone, not the device's.
        String timeZone = data.getLocation().getTimeZone();
        for (int position = 0; position < data.getTimecards().size(); position++) {
            TimeCard card = data.getTimecards().get(position);
            View row = getLayoutInflater().inflate(R.layout.row_time_card, llCards, false);
            ((TextView) row.findViewById(R.id.tv_date)).setText(Commons.millisToMMMDDYYYY(card.getDate(), timeZone));
            Long[] times = timesOf(card);
            // For a card with only a time in, this loop enables time in, break out and time out,
            // and keeps break in disabled until a break out exists; in archive mode all four are
            // disabled.
            for (int type = 0; type < TYPES.length; type++) {
                TextView tvTime = row.findViewById(VIEWS[type]);
                // An unrecorded time shows its label over "--".
                tvTime.setText(getString(LABELS[type]) + "\n"
                        + (times[type] == null ? "--" : Commons.millisToTimeAmPm(times[type], timeZone)));
                // A break and the time out follow the time in; the break's end follows its start.
                tvTime.setEnabled(!activity.isFromArchive && (type == 0 || times[type == 2 ? 1 : 0] != null));
                // Effectively final copies of the loop counters, because the lambdas below cannot
                // capture position and type.
                int cardPosition = position, pieceType = type;
                tvTime.setOnClickListener(v -> pickTime(cardPosition, pieceType, times[pieceType]));
                // With no recorded time, this returns false, so the long press is not consumed and
                // nothing is deleted.
                tvTime.setOnLongClickListener(v -> times[pieceType] != null && deleteTime(cardPosition, pieceType));
            }
            row.findViewById(R.id.btn_sign_off).setOnClickListener(v -> signOff(card));
            llCards.addView(row);
        }
    }

    private static Long[] timesOf(TimeCard card) {
        // Only the first break is shown and edited here. A null or empty break list leaves both
        // break slots null.
        Break first = card.getBreaks() == null || card.getBreaks().isEmpty() ? null : card.getBreaks().get(0);
        // Each slot holds the recorded time in milliseconds, or null when it is not set.
        return new Long[]{card.getTimeIn() == null ? null : card.getTimeIn().getTime(),
                first == null || first.getBreakOut() == null ? null : first.getBreakOut().getTime(),
                first == null || first.getBreakIn() == null ? null : first.getBreakIn().getTime(),
                card.getTimeOut() == null ? null : card.getTimeOut().getTime()};
    }

    /** A time not set yet opens the picker at "now" (-1); no break length is given (-1). */
    private void pickTime(int position, int type, Long time) {
        TimeCard card = data.getTimecards().get(position);
        // The callback ignores the dialog's type and break position and uses this row's type. It
        // only constructs a TimeKeepingProcessor, with this fragment as its listener.
        TimePickerDialog dialog = new TimePickerDialog(time != null, data.getLocation(), card, time == null ? -1 : time, 0, -1,
                (pickedType, selectedTime, isEdit, breakPosition, breakTimeMinutes) -> new TimeKeepingProcessor(activity, isEdit,
                        position, getViewLifecycleOwner(), data.isManager(), data, card, type, selectedTime, breakTimeMinutes, this));
        // The row's index is mapped through TYPES to the dialog's own type constant.
        dialog.setType(TYPES[type]);
        // The child fragment manager ties the dialog to this fragment's lifecycle.
        dialog.show(getChildFragmentManager(), null);
    }

    /** Clears a recorded time (a break's start takes its end along) here, then on the server. */
    private boolean deleteTime(int position, int type) {
        // The callback ignores the card and position it gets and reuses onSuccessUpdatingTime to
        // redraw and send.
        new TimeKeepingProcessor().deleteTime(data, data.getTimecards().get(position), position, type,
                (card, cardPosition) -> onSuccessUpdatingTime());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void signOff(TimeCard card) {
        Intent intent = new Intent(activity, ManagerSelectionActivity.class);
        intent.putExtra(ManagerSelectionActivity.TIME_SHEET_DATA, data);
        intent.putExtra(ManagerSelectionActivity.TIME_CARD_DATA, card);
        intent.putExtra(ManagerSelectionActivity.TYPE, SIGN_OFF_TYPE);
        // The card's date is sent as the time that the manager signs off.
        intent.putExtra(ManagerSelectionActivity.TIME, card.getDate());
        signOffLauncher.launch(intent);
    }

    @Override
    public void onFailedAddingTime(String message) {
        // A refused time is only shown in a dialog; the rows are not redrawn.
        activity.showMaterialDialogNoAlertIcon(message);
    }

    @Override
    public void onSuccessUpdatingTime() {
        // Redrawing first shows the local change before the activity sends it to the server.
        showCards();
        activity.sendDataToServer();
    }
}
