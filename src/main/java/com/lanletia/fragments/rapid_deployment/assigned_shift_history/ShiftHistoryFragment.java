/*
 * Shows past assigned shifts: it fetches all assigned shifts through ShiftPresenter, keeps those
 * whose end date is already before now, and lists them in a RecyclerView with pull-to-refresh.
 * onCreateView inflates the binding. onViewCreated then builds the adapter before the first fetch,
 * because the success callback clears and refills shiftList, which initAdapter creates. Tapping a
 * row opens JobDetailActivity with that shift. Tapping time keeping fetches a time sheet through
 * TimeSheetPresenter and opens TimeSheetActivity when one comes back. Each callback checks
 * isAdded() so a late response does not touch the views of a detached fragment.
 */
package com.lanletia.fragments.rapid_deployment.assigned_shift_history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanletia.R;
import com.lanletia.databinding.FragmentAssignedShiftHistoryBinding;
import com.lanletia.fragments.rapid_deployment.JobDetailActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.current_shifts.MyShiftAdapter;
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

public class ShiftHistoryFragment extends Fragment {
    private static final String TAG = "ShiftHistoryFragment";
    private FragmentAssignedShiftHistoryBinding binding;
    private Context context;
    private MyShiftAdapter adapter;
    private List<Shift> shiftList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept for all later view access, and context is taken from the inflated
        // root view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_assigned_shift_history, container, false);
        context = binding.getRoot().getContext();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the static host instance, so this fragment expects to be shown inside
        // ShiftHostActivity.
        ShiftHostActivity.instance.hideButtons();
        // Pull-to-refresh reruns the same fetch, and both callbacks switch the spinner off.
        binding.swipeLayout.setOnRefreshListener(this::callShiftHistoryPresenter);
        // initAdapter must run before the first fetch, because the callbacks use shiftList and
        // adapter.
        initAdapter();
        callShiftHistoryPresenter();
    }

    private void callShiftHistoryPresenter() {
        new ShiftPresenter(context).getAssignedShift(null, new ShiftPresenter.AssignedShiftListener() {
            @Override
            public void onSuccessGetAssignedShift(List<Shift> shifts) {
                if (isAdded()) {
                    if (binding.swipeLayout.isRefreshing()) {
                        binding.swipeLayout.setRefreshing(false);
                    }
                    // The list is rebuilt from scratch on each response, so a refresh does not
                    // duplicate rows.
                    shiftList.clear();
                    for (Shift shift: shifts) {
                        // Only the leading yyyy-MM-dd text is parsed, so an end date becomes the
                        // start of that day in the device time zone. A shift ending today is
                        // therefore already before now and counts as history once the day has
                        // begun.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            Date shiftDate = simpleDateFormat.parse(shift.getEndDate());
                            Date currentDate = new Date();
                            long timestamp = currentDate.getTime();
                            if (shiftDate.getTime() < timestamp) {
                                shiftList.add(shift);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    binding.progressBar.setVisibility(View.GONE);
                    binding.swipeLayout.setVisibility(View.VISIBLE);
                    // An empty result shows the no-shift text in place of the list.
                    if (shiftList.size() > 0) {
                        binding.tvNoShift.setVisibility(View.GONE);
                        binding.rvShiftHistory.setVisibility(View.VISIBLE);
                        adapter.filter(shiftList);
                    } else {
                        binding.tvNoShift.setVisibility(View.VISIBLE);
                        binding.rvShiftHistory.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailedGetAssignedShift(String errorMsg) {
                if (isAdded()) {
                    if (binding.swipeLayout.isRefreshing()) {
                        binding.swipeLayout.setRefreshing(false);
                    }
                    binding.progressBar.setVisibility(View.GONE);
                    binding.swipeLayout.setVisibility(View.VISIBLE);
                    // The error is shown by the host activity's dialog, and the list keeps
                    // whatever it showed before.
                    ShiftHostActivity.instance.showMsgDialog(errorMsg);
                }
            }
        });
    }

    private void initAdapter() {
        // shiftList is created once here and handed to the adapter, and the callbacks refill this
        // same list object.
        shiftList = new ArrayList<>();
        binding.rvShiftHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyShiftAdapter(shiftList, new MyShiftAdapter.MyShiftAdapterListener() {
            @Override
            public void onSelectShift(Shift shift) {
                openJobDetail(shift);
            }

            @Override
            public void onSelectTimeKeeping(String timeSheetId) {
                openTimeKeeping(timeSheetId);
            }
        });
        binding.rvShiftHistory.setAdapter(adapter);
    }

    private void openJobDetail(Shift shift) {
        Intent i = new Intent(context, JobDetailActivity.class);
        // The shift goes in as an intent extra under the key "shift", so Shift must be Parcelable
        // or Serializable.
        i.putExtra("shift", shift);
        startActivity(i);
    }

    private void openTimeKeeping(String timeSheetId) {
        // The dialog is shown before the request and hidden in each callback before any navigation
        // or alert.
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        // The request takes no id: timeSheetId is only forwarded to TimeSheetActivity together
        // with the returned sheet.
        new TimeSheetPresenter(context).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet timeSheet) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    // A successful call that returns a null sheet is treated as no record and
                    // shown as an error alert.
                    if (timeSheet != null) {
                        Intent i = new Intent(context, TimeSheetActivity.class);
                        i.putExtra("time_sheet_id", timeSheetId);
                        i.putExtra("time_sheet", timeSheet);
                        startActivity(i);
                    } else {
                        Commons.displayMaterialAlertDialog(context, getString(R.string.error), "No Time Record!", true, () -> {});
                    }
                }
            }

            @Override
            public void onFailedGetTimeRecord(String errorMsg) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(context, getString(R.string.error), errorMsg, true, () -> {});
                }
            }
        });
    }
}
