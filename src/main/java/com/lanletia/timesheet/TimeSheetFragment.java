package com.lanletia.timesheet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.models.CreateTimeSheetData;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.StrictWorkWeek;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;
import com.lanletia.timesheet.presenter.request_bodies.CreateTimeSheetBody;
import com.lanletia.timesheet.presenter.response.TimeSheetAutoGenerateChecker;
import com.lanletia.timesheet.view_model.TimeSheetViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's time sheets (or their archives), newest first. A tap opens the sheet's time cards;
 * pull to refresh reloads them through TimeSheetActivity.
 */
public class TimeSheetFragment extends Fragment implements TimeSheetActivity.OnRefreshTimeSheetLocation {
    /**
     * Tag for logging a failed auto-generate check.
     */
    private static final String TAG = "TimeSheetFragment";
    private TimeSheetActivity activity;
    /**
     * sheets and rows stay parallel: rows[i] is the text of sheets[i], so a list click position
     * indexes sheets directly.
     */
    private final List<GetTimeSheetData> sheets = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    /**
     * The adapter holds the rows list itself, so edits to rows show only after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View progress, btnAdd, btnArchive, btnSync;
    private TextView tvNoData;

    public TimeSheetFragment() {
        super(R.layout.fragment_time_sheet);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a TimeSheetActivity, otherwise this cast throws.
        activity = (TimeSheetActivity) context;
        // Set before the activity's first answer arrives.
        activity.onRefreshTimeSheetLocation = this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        progress = view.findViewById(R.id.progress);
        tvNoData = view.findViewById(R.id.tv_no_data);
        btnAdd = view.findViewById(R.id.btn_add);
        btnArchive = view.findViewById(R.id.btn_archive);
        btnSync = view.findViewById(R.id.btn_sync);
        ListView lvTimeSheet = view.findViewById(R.id.lv_time_sheet);
        // simple_list_item_1 is one TextView, so each row's "\n" shows as a second line.
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, rows);
        lvTimeSheet.setAdapter(adapter);
        // The position is also passed on, but onOpenTimeCardFragment uses only the sheet.
        lvTimeSheet.setOnItemClickListener((parent, row, position, id) -> onOpenTimeCardFragment(sheets.get(position), position));

        view.findViewById(R.id.iv_back).setOnClickListener(v -> activity.onBackPressed());
        swipeRefresh.setOnRefreshListener(() -> activity.refreshTimeSheetLocation(true));
        btnAdd.setOnClickListener(v -> addTimeSheet());
        btnArchive.setOnClickListener(v -> showArchives());
        // Reads every stored entry once. An empty list is handed to toUpload and then, with
        // toUpload's result, to the sync dialog.
        btnSync.setOnClickListener(v -> LiveDataUtil.observeOnce(activity.timeSheetViewModel.getAllTimeSheetEntries(), entries -> {
            List<TimeSheetEntry> deleted = new ArrayList<>();
            activity.displayingTimeSyncDialog(TimeSheetViewModel.toUpload(entries, deleted), deleted);
        }));
    }

    private void show(List<GetTimeSheetData> list) {
        // Stops the pull-to-refresh spinner whichever path led here.
        swipeRefresh.setRefreshing(false);
        sheets.clear();
        sheets.addAll(list);
        rows.clear();
        for (GetTimeSheetData data : list) {
            TimeSheetCompanyLocation location = data.getLocation();
            // A sheet with no cards shows an empty date.
            String first = data.getTimecards().isEmpty() ? ""
                    : Commons.millisToMMMDDYYYY(data.getTimecards().get(0).getDate(), location.getTimeZone());
            // The worker's name is added only when the user manages the sheet and the sheet has a
            // user. A row then reads like "location · worker name" over "first date · status".
            String worker = !data.isManager() || data.getTimeSheetUser() == null ? ""
                    : " · " + data.getTimeSheetUser().getName();
            rows.add(location.getLocationName() + worker + "\n" + first + " · " + data.getStatus());
        }
        adapter.notifyDataSetChanged();
        // Resets the text, because onFailedGetTimeSheetData may have put an error message there.
        tvNoData.setText(R.string.no_time_sheets);
        tvNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetTimeSheetData(List<GetTimeSheetData> timeSheetDataList) {
        // Leaves archive mode, so cards opened from these rows can be edited again.
        activity.isFromArchive = false;
        show(timeSheetDataList);
        // The sync button shows as soon as any local entry has an action other than 2 or is marked
        // synced. If every entry has action 2 and is unsynced, or there are no entries, it is
        // hidden.
        for (TimeSheetEntry entry : activity.localTimeSheetEntry) {
            if (entry.getAction() != 2 || entry.getIsSynced() == 1) {
                showUploadWeeklyTimeSheetButton();
                return;
            }
        }
        btnSync.setVisibility(View.GONE);
    }

    @Override
    public void onOpenTimeCardFragment(GetTimeSheetData data, int position) {
        // add, not replace, keeps the list's view underneath; with the back stack, back removes
        // the cards again.
        getParentFragmentManager().beginTransaction()
                .add(R.id.time_sheet_container, TimeCardFragment.newInstance(data))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFailedGetTimeSheetData(String errorMsg) {
        swipeRefresh.setRefreshing(false);
        tvNoData.setText(errorMsg);
        tvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAlertOverlayAndTvNoData() {
        // An empty list clears the rows and shows the no-data text.
        show(new ArrayList<>());
    }

    @Override
    public void isShowLoading(boolean isShow) {
        progress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /** The upload button is the sync button: it sends the times kept on the device. */
    @Override
    public void showUploadWeeklyTimeSheetButton() {
        activity.isShowSync = true;
        btnSync.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnableAddTimeSheet(boolean isEnable) {
        activity.isShowAddBtn = isEnable;
        btnAdd.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /** Generates this week's sheet at each auto location that has none yet, then reloads. */
    @Override
    public void onGetListOfCompaniesWithAutoTimeSheet(List<String> locationIds) {
        // With no auto locations, no request is made.
        if (locationIds.isEmpty()) {
            return;
        }
        String timesheetUserId = activity.timeSheet.getTimesheetUserId();
        TimeSheetPresenter presenter = new TimeSheetPresenter(activity);
        presenter.timeSheetAutoGenerateCheckerPresenter(timesheetUserId, locationIds, new TimeSheetPresenter.TimeSheetAutoGenerateCheckerListener() {
            @Override
            public void onSuccessTimeSheetAutoGenerateChecker(List<TimeSheetAutoGenerateChecker> checkers) {
                List<String> missing = new ArrayList<>();
                for (TimeSheetAutoGenerateChecker checker : checkers) {
                    // Only locations without a sheet this week go into the create request.
                    if (!checker.hasTimeSheet()) {
                        missing.add(checker.getLocationId());
                    }
                }
                // Skips the create request when nothing is missing or the activity is closing.
                if (missing.isEmpty() || activity.isFinishing()) {
                    return;
                }
                presenter.timeSheetAutoGeneratePresenter(missing, timesheetUserId, new TimeSheetPresenter.TimeSheetAutoGenerateListener() {
                    @Override
                    public void onSuccessTimeSheetAutoGenerate(String message) {
                        if (!activity.isFinishing()) activity.refreshTimeSheetLocation(true);
                    }

                    @Override
                    public void onFailedTimeSheetAutoGenerate(String message) {
                        if (!activity.isFinishing()) activity.showMsgDialog(message);
                    }
                });
            }

            @Override
            public void onFailedTimeSheetAutoGenerateChecker(String message) {
                // A failed check is only logged; the user sees nothing.
                Log.d(TAG, message);
            }
        });
    }

    @Override
    public void hasArchives(boolean hasArchives) {
        activity.isShowArchive = hasArchives;
        btnArchive.setVisibility(hasArchives ? View.VISIBLE : View.GONE);
    }

    /** The user picks one of the locations without a strict work week; the sheet starts today. */
    private void addTimeSheet() {
        List<TimeSheetCompanyLocation> locations = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Only locations where the user is a time sheet user are offered; manager locations are
        // not.
        for (TimeSheetCompanyLocation location : activity.timeSheet.getTimeSheetUserAt()) {
            StrictWorkWeek workWeek = location.getStrict().getStrictWorkWeek();
            // A location with no strict_work_week is offered, and so is one whose enabled value is
            // "user-defined"; any other value hides it. With no match, the dialog shows its title
            // and no items.
            if (workWeek == null || workWeek.getEnabled().equals("user-defined")) {
                locations.add(location);
                names.add(location.getLocationName());
            }
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.add_time_sheet)
                .setItems(names.toArray(new String[0]), (dialog, which) -> createTimeSheet(locations.get(which)))
                .show();
    }

    private void createTimeSheet(TimeSheetCompanyLocation location) {
        Commons.showProgressDialog(activity, getString(R.string.please_wait));
        // The new sheet starts at the device's current time in milliseconds.
        CreateTimeSheetBody body = new CreateTimeSheetBody(activity.timeSheet.getTimesheetUserId(),
                location.getLocationId(), System.currentTimeMillis());
        new TimeSheetPresenter(activity).createTimeSheet(body, new TimeSheetPresenter.OnCreateTimeSheetListener() {
            @Override
            public void onSuccessCreateTimeSheet(CreateTimeSheetData data) {
                if (activity.isFinishing()) return;
                // The progress dialog is hidden on both outcomes, except when the activity is
                // closing.
                Commons.hideProgressDialog();
                activity.refreshTimeSheetLocation(false);
            }

            @Override
            public void onFailedCreateTimeSheet(String errorMessage) {
                if (activity.isFinishing()) return;
                Commons.hideProgressDialog();
                activity.showMsgDialog(errorMessage);
            }
        });
    }

    /** Shows the first page of archived sheets; pull to refresh goes back to the current ones. */
    private void showArchives() {
        isShowLoading(true);
        // Asks only for page 1 of the archives.
        new TimeSheetPresenter(activity).getTimeSheetArchives(activity.timeSheet.getTimesheetUserId(), 1, new TimeSheetPresenter.TimeSheetArchivesListener() {
            @Override
            public void onSuccessGetArchives(List<GetTimeSheetData> data) {
                if (activity.isFinishing()) return;
                isShowLoading(false);
                // Set before show, so cards opened from these rows are read-only.
                activity.isFromArchive = true;
                for (GetTimeSheetData sheet : data) {
                    // Each archived sheet gets a location object found by its id, because show
                    // reads the name and time zone from that object.
                    sheet.setLocation(locationOf(sheet.getLocationId()));
                }
                show(data);
            }

            @Override
            public void onFailedGetArchives(String errorMessage) {
                if (activity.isFinishing()) return;
                isShowLoading(false);
                activity.showMsgDialog(errorMessage);
            }
        });
    }

    private TimeSheetCompanyLocation locationOf(String locationId) {
        // A copy, so adding manager locations does not change the activity's list.
        List<TimeSheetCompanyLocation> all = new ArrayList<>(activity.timeSheet.getTimeSheetUserAt());
        if (activity.timeSheet.getTimesheetManagerAt() != null) {
            all.addAll(activity.timeSheet.getTimesheetManagerAt());
        }
        // The first match wins, and user locations are searched before manager ones.
        for (TimeSheetCompanyLocation location : all) {
            if (location.getLocationId().equals(locationId)) {
                return location;
            }
        }
        // Null when the id matches no known location.
        return null;
    }
}
