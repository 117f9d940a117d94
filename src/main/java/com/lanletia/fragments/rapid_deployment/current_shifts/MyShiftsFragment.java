/*
 * Lists the user's assigned shifts and keeps that list current. A fetch through ShiftPresenter
 * refills shiftList with shifts ending today or later. It then shows them all or, in day view,
 * only those falling on the day chosen in the date strip, and the view-by button switches modes
 * and slides the strip in or out. The same fetch runs on pull-to-refresh, after an offer is
 * accepted on the host activity, and on cancel or assign pushes, which also ask the tabs of
 * ShiftsBaseFragment to refresh. Tapping a row opens its detail screen, while the time-keeping
 * action loads a time sheet first.
 */
package com.lanletia.fragments.rapid_deployment.current_shifts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentMyShiftsBinding;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.rapid_deployment.ShiftDetailActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.available_shifts.ShiftsBaseFragment;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.Commons;
import com.lanletia.models.TimeSheet;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class MyShiftsFragment extends Fragment {

    private static final String TAG = "MyShiftsFragment";

    private Context context;

    private FragmentRapidDeploymentMyShiftsBinding b;

    private MyShiftAdapter adapter;

    /**
     * The same list object handed to the adapter in initAdapter; it is cleared and refilled in
     * place, so the adapter and both display modes keep reading current data.
     */
    private List<Shift> shiftList;

    /**
     * Rebuilt from shiftList on every day filter, and empty when no shift matches the day.
     */
    private List<Shift> filteredList;

    /**
     * Set by the date strip while in day view. Until then it is today's midnight, as the strip shows.
     */
    private long filteredDay = new DateTime().withTimeAtStartOfDay().getMillis();

    SimpleDateFormat sdf;

    private Animation fadeAnimation;

    /**
     * False shows all shifts. The view-by button flips it, and the date strip and each finished
     * fetch read it.
     */
    private boolean isViewByDay = false;

    String totalJobs;

    private Transition transition;

    private boolean isInitialize = true;

    public MyShiftsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_my_shifts, container, false);
        context = b.getRoot().getContext();
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh reruns the whole fetch, and both fetch callbacks stop the spinner.
        b.swipeLayout.setOnRefreshListener(this::callAssignedShiftPresenter);

        // Locale.ROOT keeps the digits ASCII, as the server's dates are. A shift whose dates fail
        // to parse is left out of the day view.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        fadeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);

        b.btnViewBy.setOnClickListener(view1 -> {
            // Entering day view filters by filteredDay, which holds the last day picked while in
            // day view, or today's midnight if none was.
            isViewByDay = !isViewByDay;
            if (isViewByDay) {
                filterByDay();
                b.btnViewBy.setText(getString(R.string.day));
            } else {
                displayAll();
                b.btnViewBy.setText(getString(R.string.all_shifts));
            }

            toggle(isViewByDay);
        });

        // The adapter and shiftList must exist before the first fetch, since its callbacks clear
        // that list and call the adapter.
        initAdapter();

        callAssignedShiftPresenter();

        initDatePicker();

        // Replaces whatever callback the host held, so the latest instance of this fragment is the
        // one refreshed after an offer is accepted.
        ShiftHostActivity.instance.acceptShiftOfferListener = this::callAssignedShiftPresenter;

        // ON RECEIVE CANCEL SHIFT PUSH NOTIFICATION
        LanleTiaMessagingService.onCancelShiftNotificationListener = () -> {
            // A cancel refreshes this list and only the available shifts tab. The static field
            // holds one callback, so registering here replaces any earlier one.
            callAssignedShiftPresenter();
            if (ShiftsBaseFragment.instance != null ) {
                if (ShiftsBaseFragment.instance.availableShiftNotificationListener != null) {
                    ShiftsBaseFragment.instance.availableShiftNotificationListener.onRefreshData();
                }
            }
        };

        // ON RECEIVE ASSIGN SHIFT PUSH NOTIFICATION
        LanleTiaMessagingService.onAssignShiftListener = () -> {
            // An assignment refreshes this list and both tabs, each only if its listener is set.
            callAssignedShiftPresenter();
            if (ShiftsBaseFragment.instance != null) {
                if (ShiftsBaseFragment.instance.jobOfferNotificationListener != null) {
                    ShiftsBaseFragment.instance.jobOfferNotificationListener.onRefreshData();
                }
                if (ShiftsBaseFragment.instance.availableShiftNotificationListener != null) {
                    ShiftsBaseFragment.instance.availableShiftNotificationListener.onRefreshData();
                }
            }

        };
    }

    private void initDatePicker() {

        b.datePicker.setListener(time -> {
            // Days picked outside day view are ignored and not stored, so entering day view later
            // still uses the earlier value.
            if (isViewByDay) {
                Log.d(TAG, "dateSelected: " + Commons.millisToDateDDMMYYYY(time.getMillis()));
                filteredDay = time.getMillis();
                filterByDay();
            }
        }).setDateSelectedColor(ContextCompat.getColor(context, R.color.accent))
                .setTodayButtonTextColor(ContextCompat.getColor(context, R.color.accent))
                .showTodayButton(false)
                .init();

        // Today is selected; isViewByDay starts false, so a selection callback here leaves the
        // filter unchanged.
        b.datePicker.setDate(new DateTime());

        // Hidden through a 100 ms post on the calling thread's looper rather than at once, so the
        // strip is briefly visible after setup; toggle shows and hides it from then on.
        new Handler().postDelayed(() -> b.datePicker.setVisibility(View.GONE), 100);
    }

    private void openJobDetail(Shift shift) {
        Intent intent = new Intent(context, ShiftDetailActivity.class);
        // The detail screen gets the shift, the host's last device position (null when unknown),
        // and the CURRENT_SHIFT key.
        intent.putExtra("shift", shift);
        intent.putExtra("device_lat_lng", ShiftHostActivity.instance.deviceLatLng);
        intent.putExtra("shift_type_key", ShiftDetailActivity.CURRENT_SHIFT);
        startActivity(intent);
    }

    private void initAdapter() {
        shiftList = new ArrayList<>();
        b.rvMyShift.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyShiftAdapter(shiftList, new MyShiftAdapter.MyShiftAdapterListener() {
            @Override
            public void onSelectShift(Shift shift) {
                openJobDetail(shift);
            }

            @Override
            public void onSelectTimeKeeping(String tsId) {
                openTimeKeeping(tsId);
            }
        });
        b.rvMyShift.setAdapter(adapter);
    }

    private void callAssignedShiftPresenter() {
        new ShiftPresenter(context).getAssignedShift(null, new ShiftPresenter.AssignedShiftListener() {
            @Override
            public void onSuccessGetAssignedShift(List<Shift> shifts) {
                // The fetch can finish after the fragment is detached; returning here keeps the
                // callback from touching the binding or resources then.
                if (!isAdded()) return;
                if (b.swipeLayout.isRefreshing()) b.swipeLayout.setRefreshing(false);
                shiftList.clear();
                for (Shift shift : shifts) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                    try {
                        // Today is formatted and parsed back to get local midnight, so a shift
                        // stays while its end date is today or later. One ending today has an end
                        // equal to that midnight and is kept; one ending yesterday is a day
                        // earlier and is dropped.
                        Date endDate = sdf.parse(shift.getEndDate());
                        String currentDate = sdf.format(new Date());
                        long currentDateMillis = sdf.parse(currentDate).getTime();
                        if (endDate.getTime() >= currentDateMillis) shiftList.add(shift);

                        // A shift id left by a notification opens its detail once. The scan covers
                        // every shift in the response, including ones the date check drops, and
                        // clearing the id first means later passes find no match. It is skipped on
                        // any pass whose end date fails to parse.
                        if (ShiftHostActivity.instance.shiftId != null) {
                            for (int i = 0; i < shifts.size(); i++) {
                                Shift shiftItem = shifts.get(i);
                                if (shiftItem.getShiftID().equals(ShiftHostActivity.instance.shiftId)) {
                                    ShiftHostActivity.instance.shiftId = null;
                                    openJobDetail(shiftItem);
                                }
                            }
                        }

                    } catch (ParseException e) {
                        // An unparsable end date drops only that shift; the rest of the response
                        // is still processed.
                        e.printStackTrace();
                    }
                }

                if (ShiftHostActivity.instance.deviceLatLng != null) {
                    adapter.setCurrentLocation(ShiftHostActivity.instance.deviceLatLng);
                }

                // Day view is refiltered with the current filteredDay before the strip is moved
                // back to today.
                if (isViewByDay) {
                    filterByDay();
                    b.datePicker.setDate(new DateTime());
                } else {
                    displayAll();
                }

                b.progressBar.setVisibility(View.GONE);
                b.swipeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedGetAssignedShift(String error) {
                if (!isAdded()) return;
                // On failure shiftList keeps its previous contents; only the loading state is
                // cleared and the error shown in the host's dialog.
                if (b.swipeLayout.isRefreshing()) b.swipeLayout.setRefreshing(false);
                b.progressBar.setVisibility(View.GONE);
                b.swipeLayout.setVisibility(View.VISIBLE);
                ShiftHostActivity.instance.showMsgDialog(error);
            }
        });
    }

    private void filterByDay() {
        filteredList = new ArrayList<>();
        for (Shift shift : shiftList) {
            try {
                long shiftStartDate = sdf.parse(shift.getStartDate()).getTime();
                long shiftEndDate = sdf.parse(shift.getEndDate()).getTime();

                Log.d(TAG, "Shift publish type: " + shift.isPublishAsDaily() + " // ");

                // Shifts published daily, or carrying interest dates, match only when the selected
                // day, formatted year-month-day, is among those dates. A daily shift without
                // interest data never matches.
                if (shift.isPublishAsDaily() || (shift.getInterestData() != null && shift.getInterestData().getDates() != null && shift.getInterestData().getDates().size() > 0)) {
                    String selectedDate = sdf.format(filteredDay);
                    Log.d(TAG, "Selected Date: " + selectedDate + " AND SHIFT DATE: " + shift.getInterestData());
                    if (shift.getInterestData() != null && shift.getInterestData().getDates().contains(selectedDate)) {
                        filteredList.add(shift);
                    }
                } else {
                    // Other shifts match on their inclusive range, compared as millis. With start
                    // and end at the midnights of the first and third day, the third day's
                    // midnight equals the end and is kept.
                    if (filteredDay >= shiftStartDate && filteredDay <= shiftEndDate) {
                        filteredList.add(shift);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (filteredList.size() > 0) {
            // One match uses the singular string and two or more the plural, each filled with the
            // count.
            int rid = filteredList.size() == 1 ? R.string.total_shift : R.string.total_shifts;
            totalJobs = String.format(getString(rid), String.valueOf(filteredList.size()));

            b.tvNoShift.setVisibility(View.GONE);
            b.rvMyShift.setVisibility(View.VISIBLE);
            adapter.filter(filteredList);
            b.rvMyShift.startAnimation(fadeAnimation);

        } else {
            // With no match the adapter is not updated, only hidden, and the count reads 0 with
            // the singular string.
            totalJobs = String.format(getString(R.string.total_shift), "0");
            b.tvNoShift.setVisibility(View.VISIBLE);
            b.rvMyShift.setVisibility(View.GONE);
        }

        b.tvTotalJob.setText(totalJobs);

    }

    private void displayAll() {
        if (shiftList.size() > 0) {
            int rid = shiftList.size() == 1 ? R.string.total_shift : R.string.total_shifts;
            totalJobs = String.format(getString(rid), String.valueOf(shiftList.size()));

            b.tvNoShift.setVisibility(View.GONE);
            b.rvMyShift.setVisibility(View.VISIBLE);
            adapter.filter(shiftList);

        } else {
            // The empty all-shifts label uses a different string with two arguments: the count and
            // the word for shift.
            totalJobs = String.format(getString(R.string.total_available_shift), String.valueOf(0), getString(R.string.shift));
            b.tvNoShift.setVisibility(View.VISIBLE);
            b.rvMyShift.setVisibility(View.GONE);
        }

        b.tvTotalJob.setText(totalJobs);
    }

    private void openTimeKeeping(String tsId) {
        // The progress dialog stays up until a callback hides it.
        com.lanletia.helpers.Commons.showProgressDialog(context, getString(R.string.please_wait));
        new TimeSheetPresenter(context).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet ts) {
                if (!isAdded()) return;
                com.lanletia.helpers.Commons.hideProgressDialog();
                // A success with no time sheet shows an error alert instead of opening the time
                // sheet screen, which is given both the id and the loaded sheet.
                if (ts != null) {
                    Intent intent = new Intent(context, TimeSheetActivity.class);
                    intent.putExtra("time_sheet_id", tsId);
                    intent.putExtra("time_sheet", ts);
                    startActivity(intent);
                } else {
                    com.lanletia.helpers.Commons.displayMaterialAlertDialog(context, getString(R.string.error), "No Time Record!", true, () -> {});
                }
            }

            @Override
            public void onFailedGetTimeRecord(String error) {
                if (!isAdded()) return;
                com.lanletia.helpers.Commons.hideProgressDialog();
                com.lanletia.helpers.Commons.displayMaterialAlertDialog(context, getString(R.string.error), error, true, () -> {});
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isInitialize = true;
    }

    private void toggle(boolean enable) {
        Animation enterAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

        // A 600 ms slide from the top, limited to the date strip, animates its visibility change
        // inside parent. beginDelayedTransition must come before setVisibility, or the change is
        // not animated.
        Transition transition = new Slide(Gravity.TOP);
        transition.setDuration(600);
        transition.addTarget(b.datePicker);

        TransitionManager.beginDelayedTransition(b.parent, transition);
        b.datePicker.setVisibility(enable ? View.VISIBLE : View.GONE);

        // The list area fades in each time the view mode changes.
        b.subParent.startAnimation(enterAnimation);
    }
}
