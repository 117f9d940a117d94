/*
 * Lists the managers for a time sheet's location and routes the user's pick either to a direct
 * server request or to a signature screen. onCreate reads the time sheet, card, time and signature
 * type from the intent, then getManagers loads the list, and swipe-to-refresh loads it again. When
 * the location allows any available manager, a blank-id "Select Manually" entry goes first.
 * Tapping an entry calls selectManager only when the location notifies managers to sign and the
 * entry is not that blank one; every other tap opens ManagerSignatureActivity. A RESULT_OK from
 * that screen becomes this activity's result. The location permission and settings launchers ask
 * for location access and then request the device coordinates.
 */
package com.lanletia.timesheet.manager_selection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.databinding.ActivityManagerSelectionBinding;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.DeviceCoordinate;
import com.lanletia.helpers.MapUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.ManagerInfo;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.manager_selection.presenter.ManagerSelectionPresenter;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagerSelectionActivity extends AppCompatActivity {
    private static final String TAG = "ManagerSelectionFragmen";
    /**
     * Intent extra keys. TYPE and MANAGER_NAME are also read from the signature screen's result
     * intent.
     */
    public static final String TYPE = "type", MANAGER_NAME = "manager_name", TIME_SHEET_DATA = "time_sheet_data",
            TIME_CARD_DATA = "time_card_data", TIME = "time";
    private ActivityManagerSelectionBinding b;
    private List<ManagerInfo> managerInfoList;
    private ManagerInfoAdapter adapter;
    private TimeCard timeCard;
    private GetTimeSheetData timeSheetData;
    private String type;
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = ActivityManagerSelectionBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());

        Intent intent = getIntent();
        timeSheetData = (GetTimeSheetData) intent.getSerializableExtra(TIME_SHEET_DATA);
        timeCard = (TimeCard) intent.getSerializableExtra(TIME_CARD_DATA);
        // -1 when the caller sends no time; passed to the signature screen as is.
        time = intent.getLongExtra(TIME, -1);
        type = intent.getStringExtra(TYPE);

        b.ivBack.setOnClickListener(view -> {
            finish();
        });

        // A refresh reloads the whole list; both callbacks stop the refresh spinner.
        b.swipeRefresh.setOnRefreshListener(this::getManagers);

        initAdapter();
        getManagers();
    }

    private void initAdapter() {
        // The adapter holds this same list object, so getManagers fills it in place and then
        // notifies the adapter instead of replacing it.
        managerInfoList = new ArrayList<>();
        adapter = new ManagerInfoAdapter(managerInfoList, manager -> {
            // Notify-to-sign on, any manager allowed, blank id: open the signature screen.
            // Notify-to-sign on with an id such as "12": selectManager. Notify-to-sign off: always
            // open the signature screen.
            if (timeSheetData.getLocation().isNotifyManagerToSign()) {
                if (timeSheetData.getLocation().isAllowAvailableManager() && manager.getId().isEmpty()) {
                    openManagerSignatureActivity(manager);
                } else {
                    selectManager(manager);
                }
            } else {
                openManagerSignatureActivity(manager);
            }
        });
        b.rvManager.setLayoutManager(new LinearLayoutManager(b.getRoot().getContext()));
        b.rvManager.setAdapter(adapter);
    }

    private void selectManager(ManagerInfo manager) {
        // The member id comes from the first key and falls back to the second key when missing or
        // empty; whatever the second key returns is sent.
        String userId = PreferenceHelper.getInstance(this).getString("com.lanletia.helpers.USER_ID.dreamteam");
        if (userId == null || userId.isEmpty()) {
            userId = PreferenceHelper.getInstance(this).getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id");
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("manager_id", manager.getId());
        map.put("timecard_id", timeCard.getId());
        map.put("timesheet_id", timeSheetData.getId());
        map.put("signature_type", type);
        map.put("member_id", userId);

        // Both callbacks hide this progress dialog, but they return first when the activity is
        // finishing.
        Commons.showProgressDialog(this, getString(R.string.please_wait));

        new ManagerSelectionPresenter(this).selectManager(map, new ManagerSelectionPresenter.SelectManagerListener() {
            @Override
            public void onSuccessSelectManager(String msg) {
                if (isFinishing()) return;

                Commons.hideProgressDialog();

                Commons.displayMaterialAlertDialog(ManagerSelectionActivity.this, "", msg, true, () -> {
                    // The activity closes only after the user dismisses the message, and no result
                    // is set, so the caller sees RESULT_CANCELED.
                    finish();
                });
            }

            @Override
            public void onFailedSelectManager(String msg) {
                if (isFinishing()) return;

                Commons.hideProgressDialog();
                Commons.displayAlertDialog(ManagerSelectionActivity.this, "", msg, true, () -> {
                });
            }
        });
    }

    /**
     * Registered in a field initializer, because the Activity Result API needs launchers
     * registered before the activity is started.
     */
    private final ActivityResultLauncher<Intent> managerSignatureResultLauncher = registerForActivityResult(new ActivityResultContracts.
            StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // The signature screen's own intent, still holding its TYPE and MANAGER_NAME extras,
            // is returned as this activity's result. Result codes other than RESULT_OK leave this
            // screen open.
            String type = data.getStringExtra(TYPE);
            String managerName = data.getStringExtra(MANAGER_NAME);
            data.putExtra(TYPE, type);
            data.putExtra(MANAGER_NAME, managerName);
            setResult(RESULT_OK, data);
            finish();
        }
    });

    /**
     * The manager_name extra carries the manager's initials, not the full name. The literal "type"
     * key has the same value as TYPE.
     */
    private void openManagerSignatureActivity(ManagerInfo manager) {
        Intent intent = new Intent(this, ManagerSignatureActivity.class);
        intent.putExtra("time_card_id", timeCard.getId());
        intent.putExtra("type", type);
        intent.putExtra("manager_id", manager.getId());
        intent.putExtra("manager_name", manager.getInitials());
        intent.putExtra("time_card", timeCard);
        intent.putExtra("time_sheet_data", timeSheetData);
        intent.putExtra(TIME, time);
        managerSignatureResultLauncher.launch(intent);
    }

    /**
     * Starts a device location lookup. On failure the error message shows as a long toast; the
     * success callback has an empty body.
     */
    private void getDeviceCoordinates() {
        DeviceCoordinate deviceCoordinate = new DeviceCoordinate();
        deviceCoordinate.init(b.getRoot().getContext(), new DeviceCoordinate.DeviceCoordinateListener() {
            @Override
            public void onSuccessGetLongLat(LatLng currentLatLng) {

            }

            @Override
            public void onFailureGetLongLat(String errorMsg) {
                Toast.makeText(b.getRoot().getContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Managers are requested by the time sheet's location id.
     */
    private void getManagers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("location_id", timeSheetData.getLocationId());

        new TimeSheetPresenter(b.getRoot().getContext()).getManagers(map, new TimeSheetPresenter.ManagersInfoListener() {
            @Override
            public void onSuccessGetManagers(List<ManagerInfo> managerInfo) {
                // Each callback returns early once the activity is finishing, so it does not touch
                // the views of a closing screen.
                if (isFinishing()) return;

                if (b.swipeRefresh.isRefreshing()) {
                    b.swipeRefresh.setRefreshing(false);
                }

                b.progress.setVisibility(View.GONE);
                // Clearing before adding makes a refresh replace the old entries rather than
                // append to them.
                managerInfoList.clear();
                managerInfoList.addAll(managerInfo);
                if (timeSheetData.getLocation().isAllowAvailableManager()) {
                    ManagerInfo info = new ManagerInfo();
                    info.setFullName(b.getRoot().getContext().getString(R.string.select_manager_manually));
                    info.setId("");
                    info.setFirstName("Select");
                    info.setLastName("Manually");
                    // Index 0 keeps the manual entry at the top. Its empty id is what the click
                    // handler tests.
                    managerInfoList.add(0, info);
                }
                adapter.notifyDataSetChanged();
                // The manual entry counts toward the size, so the empty-state label stays hidden
                // whenever manual selection is allowed.
                b.tvNoManager.setVisibility(managerInfoList.size() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailedGetManagers(String errorMsg) {
                if (isFinishing()) return;

                if (b.swipeRefresh.isRefreshing()) {
                    b.swipeRefresh.setRefreshing(false);
                }

                b.progress.setVisibility(View.GONE);
                // On failure the previously shown list is kept and only an error dialog appears.
                Commons.displayMaterialAlertDialog(b.getRoot().getContext(), getString(R.string.error), errorMsg, true, () -> {
                });
            }
        });
    }

    /**
     * Acts only when BasicUtils.checkIfMarshmallowOrLater returns true. With both fine and coarse
     * access granted and a provider on, it requests coordinates. With the provider off, the dialog
     * leads to location settings; with a permission missing, the dialog leads to the permission
     * request.
     */
    private void checkLocationPermissions() {
        Log.d(TAG, "showLocationPermissionForManager()");
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if ((ContextCompat.checkSelfPermission(b.getRoot().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(b.getRoot().getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (MapUtils.isLocationProviderAvailable(b.getRoot().getContext())) {
                    getDeviceCoordinates();
                } else {
                    openGps(true);
                }
            } else {
                openGps(false);
            }
        }
    }

    /**
     * The explanation dialog has only an Allow button. isOpenGpsSetting chooses between opening
     * location settings and requesting both permissions.
     */
    private void openGps(boolean isOpenGpsSetting) {
        final String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        new MaterialAlertDialogBuilder(b.getRoot().getContext())
                .setTitle(getString(R.string.timesheet))
                .setMessage(String.format(getString(R.string.worker_location_permission),
                        getString(R.string.app_name)))
                .setPositiveButton(getString(R.string.allow), (dialogInterface, i) -> {
                    if (isOpenGpsSetting) {
                        openGpsSettings();
                    } else {
                        locationPermission.launch(PERMISSIONS);
                    }
                }).show();
    }

    private final ActivityResultLauncher<String[]> locationPermission = registerForActivityResult(new ActivityResultContracts
            .RequestMultiplePermissions(), permissions -> {
        Boolean fineLocationGranted = permissions.get(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Boolean coarseLocationGranted = permissions.get(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both permissions must come back granted; a missing entry counts as denied.
        if (fineLocationGranted != null && fineLocationGranted && coarseLocationGranted != null && coarseLocationGranted) {
            // Precise location access granted.
            Log.d(TAG, "location access granted.");
            if (MapUtils.isLocationProviderAvailable(b.getRoot().getContext())) {
                getDeviceCoordinates();
            } else {
                openGpsSettings();
            }
        } else {
            Toast.makeText(b.getRoot().getContext(), "This allows you to get the list of managers", Toast.LENGTH_LONG).show();
        }
    });

    private void openGpsSettings() {
        locationAccessActivityResult.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Runs for any result code and checks the provider again. If it is still off, a toast appears
     * and onBackPressed is called on the instance from TimeSheetActivity.getInstance.
     */
    private final ActivityResultLauncher<Intent> locationAccessActivityResult = registerForActivityResult(new ActivityResultContracts
            .StartActivityForResult(), result -> {
        if (MapUtils.isLocationProviderAvailable(b.getRoot().getContext())) {
            getDeviceCoordinates();
        } else {
            Toast.makeText(b.getRoot().getContext(),
                    String.format(getString(R.string.worker_location_permission), getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            TimeSheetActivity.getInstance().onBackPressed();
        }
    });
}
