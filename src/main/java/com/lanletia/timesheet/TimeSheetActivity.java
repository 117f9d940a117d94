/*
 * Runs the timesheet screen: it reads the timesheet record and flags from the intent extras,
 * registers a once-a-minute tick receiver, and checks email verification before anything loads.
 * Once the email is verified, refreshTimeSheetLocation chains network calls: company locations,
 * then users for manager locations, then timesheets. Locally stored punches are laid over the
 * server cards, which are sorted newest first and passed to the OnRefreshTimeSheetLocation
 * listener, and archives are queried alongside. Local entries go to the server through the view
 * model in syncTimeSheet; when offline, or when a sync reports failure, the timekeeping service is
 * started instead. Fragments and helpers reach this activity's shared fields through the static
 * instance set in the constructor.
 */
package com.lanletia.timesheet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.TransitionInflater;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.models.Break;
import com.lanletia.models.BreakIn;
import com.lanletia.models.BreakOut;
import com.lanletia.models.EmailVerified;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.StrictWorkWeek;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeIn;
import com.lanletia.models.TimeOut;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.models.TimeSheetUser;
import com.lanletia.presenter.ProfileInfoPresenter;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;
import com.lanletia.timesheet.presenter.TimeSheetUserData;
import com.lanletia.timesheet.presenter.request_bodies.BodyCoordinate;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.request_bodies.SyncTimeCardsBody;
import com.lanletia.timesheet.view_model.TimeSheetViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeSheetActivity extends AppCompatActivity {
    private static final String TAG = "TimeSheetActivity";
    /**
     * Set in the constructor, so getInstance returns whichever activity was constructed last;
     * nothing in this class resets it.
     */
    public static TimeSheetActivity _instance;
    public static TimeSheetActivity getInstance() {
        return _instance;
    }

    /**
     * Comes from the "time_sheet" extra when present and is replaced on each successful refresh;
     * its manager and user location lists drive the geofencing and strict work week checks.
     */
    public TimeSheet timeSheet;
    /**
     * Created once in onCreate and only cleared and refilled afterwards, so a listener that keeps
     * this reference sees each refresh's contents.
     */
    public List<GetTimeSheetData> timeSheetData;
    /**
     * Optional outside observer: when non-null, it receives every sync response map after
     * callSyncingTimePresenter has handled it.
     */
    public MutableLiveData<HashMap<Boolean, String>> syncingTimeResponse;

    public TimeSheetViewModel timeSheetViewModel;
    /**
     * isRequiredGeoFencing is only ever set to true, by refreshCompanyTimeSheetInfo; the three
     * show flags are reset on every refresh; isHelp blocks the back button.
     */
    public boolean isFromArchive = false, isRequiredGeoFencing = false, isTimeCardFragmentBackPress = false,
            isShowAddBtn = false, isShowArchive = false, isShowSync = false, isHelp = false;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Matched in onRequestPermissionsResult to tell this activity's location request apart from
     * other permission results.
     */
    private final int ACCESS_LOCATION_CODE = 100;
    private LocationRequest mLocationRequest;
    public GetTimeSheetData currentTsData;
    private BroadcastReceiver timeReceiver;
    /**
     * One listener slot: a new call to setTimeListenerBroadcastReceiver replaces the old listener,
     * and null stops the forwarding of ticks.
     */
    private OnTimeChangeListener onTimeChangeListener;
    /**
     * Replaced asynchronously by getAllLocalTimeSheetEntry. The merge in getTimeSheets reads
     * whatever list is here when the timesheets arrive, so it can still be the previous snapshot
     * if the local query has not returned yet.
     */
    public List<TimeSheetEntry> localTimeSheetEntry = new ArrayList<>();
    /**
     * True when at least one user location has no strict work week or a "user-defined" one; reset
     * at the start of each refresh and read both for the add button and for the empty-result
     * branch of getTimeSheets.
     */
    private boolean hasNoStrictWorkWeek = false;
    /**
     * Assigned in getUsersTimeSheet before the users request starts, which is the only path that
     * reaches setTimeSheetUsersForManagerType, where this list is read.
     */
    public List<TimeSheetCompanyLocation> managerLocationList;
    /**
     * Null when the extra is absent. Set back to null after the first match opens its timecard, so
     * later refreshes do not open it again.
     */
    public String timeSheetIdFromNotification;
    /**
     * Most refresh callbacks call this without a null check, so it has to be set before the first
     * network response arrives.
     */
    public OnRefreshTimeSheetLocation onRefreshTimeSheetLocation;
    /**
     * Kept so onDestroy can remove the updates that initLocationRequest registered.
     */
    private LocationCallback mLocationCallback;

    public TimeSheetActivity() {
        _instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet);

        timeSheetData = new ArrayList<>();
        // Scoped to this activity, so fragments that ask for the same view model through the
        // activity share this instance with it.
        timeSheetViewModel = new ViewModelProvider(this).get(TimeSheetViewModel.class);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // getExtras returns null when the intent carries no extras, so this activity needs at
        // least one extra to start.
        if (getIntent().getExtras().containsKey("time_sheet")) {
            timeSheet = (TimeSheet) getIntent().getExtras().getSerializable("time_sheet");
        }
        timeSheetIdFromNotification = getIntent().getStringExtra("time_sheet_id");

        // Only the presence of the key matters; its value is never read.
        if (getIntent().getExtras().containsKey("is_help")) {
            isHelp = true;
        }

        // Registered before the email check so that ticks are forwarded for the activity's whole
        // lifetime; onDestroy unregisters it.
        initTimeBroadcastReceiver();
        // With isVerify false, a verified result starts refreshTimeSheetLocation(false), which is
        // the first data load.
        emailCheckerPresenter(false);

        //Clearing all or specific notification.
        new DashboardNotificationController().initClearNotification("timesheet", null);
    }

    /**
     * Asks the user to confirm, then checks the network again when they confirm. It passes
     * isClockInOutPage as false, so a successful sync ends with a confirmation dialog.
     */
    public void displayingTimeSyncDialog(List<TimeSheetEntry> syncedTimeSheetEntry, List<TimeSheetEntry> syncedDeletedEntries) {
        Commons.showSyncDialogMsg(this, () -> {
            if (BasicUtils.isNetworkAvailable(this))
                syncTimeSheet(syncedTimeSheetEntry, syncedDeletedEntries, false);
            else {
                TimeSheetActivity.getInstance().
                        showMaterialDialogNoAlertIcon(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Does nothing when offline or when both lists end up empty. In those cases no progress dialog
     * is shown, and callers get no response on syncingTimeResponse.
     */
    public void syncTimeSheet(List<TimeSheetEntry> insertedUpdatedEntries, List<TimeSheetEntry> syncedDeletedEntries, boolean isClockInOutPage) {
        if (BasicUtils.isNetworkAvailable(this)) {
            // Uses TimeSheetEntry.equals and changes the caller's list, so an entry is never sent
            // both as an insert or update and as a delete.
            insertedUpdatedEntries.removeAll(syncedDeletedEntries);
            Log.d(TAG, "syncTimeSheet: insertedUpdatedEntries = " + insertedUpdatedEntries.size() +
                    "\nsyncedDeletedEntries: " + syncedDeletedEntries.size());
            if (insertedUpdatedEntries.size() > 0 || syncedDeletedEntries.size() > 0) {
                // Hidden again in the response observer in callSyncingTimePresenter.
                Commons.showProgressDialog(this, getString(R.string.syncing));
                callSyncingTimePresenter(insertedUpdatedEntries, syncedDeletedEntries, isClockInOutPage);
            }
        }
    }

    /**
     * Converts the entries into request bodies, starts the sync through the view model and then
     * watches the view model's syncingTimeResponse for the result.
     */
    public void callSyncingTimePresenter(List<TimeSheetEntry> syncedTimeSheetEntry, List<TimeSheetEntry> syncedDeletedEntries, boolean isClockInOutPage) {
        SyncTimeCardsBody syncTimeCardsBody = new SyncTimeCardsBody();
        syncTimeCardsBody.setBody(syncedTimeCardBodyComposer(syncedTimeSheetEntry));

        List<HashMap<String, String>> deleteList = deleteListComposer(syncedDeletedEntries);

        // Goes through getInstance's view model, which is this activity's own only while this is
        // the most recently constructed instance.
        TimeSheetActivity.getInstance().timeSheetViewModel.syncTimeSheets(
                syncTimeCardsBody, deleteList);

        LiveDataUtil.observeOnce(TimeSheetActivity.getInstance().timeSheetViewModel.syncingTimeResponse, responseBodyMap -> {
            Commons.hideProgressDialog();
            // Each key is handled on its own: false starts the background timekeeping service so
            // that the entries are retried there, and true shows the success message unless the
            // call came from the clock in/out page. A map holding both keys does both.
            for (Boolean isSuccess: responseBodyMap.keySet()){
                if (!isSuccess) {
                    Commons.hideProgressDialog();
                    startTimeKeepingService();
                    continue;
                }

                // Show success dialog after sync
                if (!isClockInOutPage) {
                    showMaterialDialogNoAlertIcon(getString(R.string.time_sheet_successfully_synced));
                }
            }
            if (syncingTimeResponse != null) {
                // postValue hands the same map on to the outside observer, and it may be called
                // from any thread.
                syncingTimeResponse.postValue(responseBodyMap);
            }
        });
    }

    /**
     * Builds one BodyUpdateTimeCard per entry, in input order, with the entry's latitude and
     * longitude as its coordinate. The update flag is true only for action 1; for example, an
     * entry with action 0 or 2 is sent with update false.
     */
    public static List<BodyUpdateTimeCard> syncedTimeCardBodyComposer(List<TimeSheetEntry> syncedTimeSheetEntry) {
        List<BodyUpdateTimeCard> timeCardList = new ArrayList<>();
        for (TimeSheetEntry entry : syncedTimeSheetEntry) {
            BodyCoordinate bodyCoordinate = new BodyCoordinate(entry.getLatitude(), entry.getLongitude());
            BodyUpdateTimeCard timeCard = new BodyUpdateTimeCard(entry.getTimeCardId(), entry.getType(),
                    entry.getBreakIndex(), entry.getTime(), bodyCoordinate);

            // Action 1 marks an updated entry
            boolean isUpdate = entry.getAction() == 1;
            Log.d("quick_punch", "ENTRY ACTION: " + entry.getAction() + " // is update: " + isUpdate);
            timeCard.setUpdate(entry.getAction() == 1);
            timeCardList.add(timeCard);
        }
        return timeCardList;
    }

    /**
     * Each deleted entry becomes a map with timecard_id, type and break_index keys; the break
     * index is sent as a decimal string, so 2 becomes "2". An empty input gives an empty list.
     */
    public static List<HashMap<String, String>> deleteListComposer(List<TimeSheetEntry> syncedDeletedEntries) {
        List<HashMap<String, String>> deleteList = new ArrayList<>();
        for (TimeSheetEntry entry : syncedDeletedEntries) {
            HashMap<String, String> deletedMap = new HashMap<>();
            deletedMap.put("timecard_id", entry.getTimeCardId());
            deletedMap.put("type", entry.getType());
            deletedMap.put("break_index", String.valueOf(entry.getBreakIndex()));
            deleteList.add(deletedMap);
        }
        return deleteList;
    }

    /**
     * Checks manager locations first, then user locations: any location that requires geofencing
     * on clock-in or clock-out sets the flag, and a flag already set stays true. Both location
     * lists and each location's geofencing object must be non-null. Every call made while the flag
     * is true runs the permission flow again.
     */
    public void refreshCompanyTimeSheetInfo() {
        for (TimeSheetCompanyLocation location : timeSheet.getTimesheetManagerAt()) {
            if (location.getRequiredGeoFencingV2().getClockIn() || location.getRequiredGeoFencingV2().getClockOut()) {
                isRequiredGeoFencing = true;
                break;
            }
        }

        for (TimeSheetCompanyLocation location : timeSheet.getTimeSheetUserAt()) {
            if (location.getRequiredGeoFencingV2().getClockIn() || location.getRequiredGeoFencingV2().getClockOut()) {
                isRequiredGeoFencing = true;
                break;
            }
        }

        if (isRequiredGeoFencing) {
            initLocationPermission();
        }
    }

    /**
     * Called by screens that need to refresh once a minute; the listener runs on each system time
     * tick while this activity is alive.
     */
    public void setTimeListenerBroadcastReceiver(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }
    private void initTimeBroadcastReceiver() {
        // ACTION_TIME_TICK is sent by the system at the start of each minute and reaches only
        // receivers registered at runtime, as this one is.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "TICK TOCK!");
                if (onTimeChangeListener != null) {
                    onTimeChangeListener.onTimeChanged();
                }
            }
        };

        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered; the null check
        // covers a receiver that was never created.
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
        // Pairs with initLocationRequest.
        if (mLocationCallback != null) {
            // Removes the callback stored by the most recent initLocationRequest.
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
        }
    }

    public void initTransition(Fragment nextFragment) {
        // The fragment needs a context for the inflater; enter and exit both use the slide-right
        // transition resources.
        TransitionInflater transitionInflater = TransitionInflater.from(nextFragment.getContext());
        nextFragment.setEnterTransition(transitionInflater.inflateTransition(R.transition.slide_in_right));
        nextFragment.setExitTransition(transitionInflater.inflateTransition(R.transition.slide_out_right));
    }
    /**
     * These three helpers differ only in their title, a single space or an empty string, and in
     * which Commons dialog they use; their confirm actions do nothing.
     */
    public void showMsgDialog(String msg) {
        Commons.displayAlertDialog(this, " ", msg, true,() -> {});
    }

    public void showMaterialDialog(String msg) {
        Commons.displayMaterialAlertDialog(this, "", msg, true,() -> {});
    }

    public void showMaterialDialogNoAlertIcon(String msg) {
        Commons.displayAlertDialog(this, "", msg, true,() -> {});
    }

    @Override
    public void onBackPressed() {
        // In help mode the back press is swallowed and the activity stays open.
        if (!isHelp) {
            super.onBackPressed();
        }
    }

    /**
     * On API 23 and above, permission is requested only when neither coarse nor fine location is
     * granted; otherwise it goes straight to initLocationRequest, which then checks that both are
     * granted. Older versions grant permissions at install time.
     */
    private void initLocationPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //Requesting permission for ACCESS_LOCATION
                requestPermissions(permissions, ACCESS_LOCATION_CODE);
            } else {
                initLocationRequest();
            }
        } else {
            initLocationRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACCESS_LOCATION_CODE) {
            //On denied, close this screen.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            initLocationRequest();
        }
    }

    /**
     * Starts periodic high-accuracy updates only when both location permissions are granted, and
     * does nothing otherwise.
     */
    private void initLocationRequest() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Initializing Location Request.");
            // Set the parameters for the location request
            mLocationRequest = LocationRequest.create();
            // Updates are requested every 60000 ms, or one minute, but may be delivered as often
            // as every 5000 ms, or five seconds, when other clients are already receiving
            // locations.
            mLocationRequest.setInterval(60000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    for (Location location : locationResult.getLocations()) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                    }
                }
            };
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
            client.requestLocationUpdates(mLocationRequest, mLocationCallback, null /* Looper */);
        }
    }

    /**
     * The parameter shadows the field of the same name. With geofencing off, the listener gets
     * 0.0, 0.0 at once whatever the providers' state. With geofencing on and neither the GPS nor
     * the network provider enabled, a settings dialog is shown and the listener is never called.
     * Otherwise the last known location is looked up.
     */
    public void getDeviceLongLat(boolean isRequiredGeoFencing, OnGetDeviceCurrentLocationListener onGetDeviceCurrentLocationListener) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && isRequiredGeoFencing) {
            dialogWithOpenIntent(getString(R.string.location_is_needed));
        } else if (!isRequiredGeoFencing) {
            onGetDeviceCurrentLocationListener.onGetDeviceCurrentLocationListener(0.00, 0.00);
        } else {
            getCurrentLocation(onGetDeviceCurrentLocationListener);
        }
    }

    public void dialogWithOpenIntent(String msg) {
        // The dialog's confirm action opens the system location settings so the user can turn a
        // provider on.
        Commons.displayAlertDialog(this, " ", msg, true, () ->
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }

    /**
     * Uses the fused client's last known location rather than waiting for a fresh fix. The
     * progress dialog is hidden only in the success listener, and a null location shows a message
     * without calling the listener.
     */
    @SuppressLint("MissingPermission")
    private void getCurrentLocation(OnGetDeviceCurrentLocationListener onGetDeviceCurrentLocationListener) {
        Log.d(TAG, "getCurrentLocation: ");
        // Shown before the permission check, so it is already on screen when that check returns
        // early.
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Denied permission ");
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    Commons.hideProgressDialog();
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        Double latitude = location.getLatitude();
                        Double longitude = location.getLongitude();

                        Log.d(TAG, "long = " + longitude + " // lat = " + latitude);

                        onGetDeviceCurrentLocationListener.onGetDeviceCurrentLocationListener(latitude, longitude);
                    } else {
                        showMsgDialog("Can't get device location.");
                    }
                });
    }

    private void getAllLocalTimeSheetEntry() {
        // Asynchronous: it replaces localTimeSheetEntry with a copy of the stored entries once the
        // view model's query delivers them.
        LiveDataUtil.observeOnce(TimeSheetActivity.getInstance().
                timeSheetViewModel.getAllTimeSheetEntries(), localTimeSheetEntryList -> {
            localTimeSheetEntry = new ArrayList<>(localTimeSheetEntryList);
        });
    }

    /**
     * Runs the whole refresh chain. isFromSwipe true skips turning on the loading indicator, and
     * the view model's silent refresh uses that route. The local entry snapshot is requested
     * first, so it can arrive before the timesheets that it is merged into.
     */
    public void refreshTimeSheetLocation(boolean isFromSwipe) {
        isShowAddBtn = isShowArchive = isShowSync = false;
        if (onRefreshTimeSheetLocation != null && !isFromSwipe) {
            onRefreshTimeSheetLocation.isShowLoading(true);
        }

        getAllLocalTimeSheetEntry();
        hasNoStrictWorkWeek = false;

        new TimeSheetPresenter(this).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet timeSheet) {
                // Each network callback returns early once the activity is finishing, so a late
                // response does not touch a closed screen.
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }
                // A null record stops the loading indicator and sends the previous timeSheetData
                // again, unchanged.
                if (timeSheet == null) {
                    onRefreshTimeSheetLocation.isShowLoading(false);
                    onRefreshTimeSheetLocation.onGetTimeSheetData(timeSheetData);
                    return;
                }

                // Both the static instance and this activity get the new record; these are the
                // same object while this is the latest instance.
                TimeSheetActivity.getInstance().timeSheet = timeSheet;
                TimeSheetActivity.this.timeSheet = timeSheet;

                // Re-evaluates geofencing against the new locations, which may start the location
                // permission flow.
                TimeSheetActivity.getInstance().refreshCompanyTimeSheetInfo();

                List<TimeSheetCompanyLocation> locationList = TimeSheetActivity.this.timeSheet.getTimeSheetUserAt();
                List<String> autoClockInOutCompanyList = new ArrayList<>();
                for (int i = 0; i < locationList.size(); i++) {
                    StrictWorkWeek strictWorkWeek;
                    TimeSheetCompanyLocation currentLocation = locationList.get(i);

                    boolean hasStrictWorkWeek = false;
                    // A null strict work week or a "user-defined" one counts as no strict week;
                    // "auto" counts as strict and records the location id; any other value counts
                    // as strict only. For example, locations set to [auto, user-defined] give one
                    // id in the auto list and set hasNoStrictWorkWeek.
                    if ((strictWorkWeek = currentLocation.getStrict().getStrictWorkWeek()) != null) {
                        hasStrictWorkWeek = !strictWorkWeek.getEnabled().equals("user-defined");

                        if (strictWorkWeek.getEnabled().equals("auto")) {
                            autoClockInOutCompanyList.add(currentLocation.getLocationId());
                        }
                    }

                    if (!hasStrictWorkWeek) {
                        hasNoStrictWorkWeek = true;
                    }
                }
                onRefreshTimeSheetLocation.onGetListOfCompaniesWithAutoTimeSheet(autoClockInOutCompanyList);

                Log.d(TAG, "hasNoStrictWorkWeek: " + hasNoStrictWorkWeek);

                // Adding a timesheet is enabled only for a user record that has at least one
                // location without a strict work week.
                onRefreshTimeSheetLocation.onEnableAddTimeSheet(timeSheet.isUser() && hasNoStrictWorkWeek);
                getUsersTimeSheet();

                //Checking Archives
                callArchivesPresenter();
            }

            @Override
            public void onFailedGetTimeRecord(String msg) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                onRefreshTimeSheetLocation.onFailedGetTimeSheetData(msg);
                TimeSheetActivity.getInstance().showMsgDialog(msg);
            }
        });
    }

    /**
     * With manager locations, users are fetched first. A failed users request still loads the
     * timesheets, only without user details. Without manager locations the users step is skipped.
     */
    private void getUsersTimeSheet() {
        if (timeSheet.getTimesheetManagerAt() != null && timeSheet.getTimesheetManagerAt().size() > 0) {
            String timeSheetUserId = timeSheet.getTimesheetUserId();
            managerLocationList = timeSheet.getTimesheetManagerAt();
            new TimeSheetPresenter(this).getTimeSheetUsers(timeSheetUserId, new TimeSheetPresenter.OnGetTimeSheetUserListener() {
                @Override
                public void onSuccessGetUser(List<TimeSheetUserData> usersList) {
                    if (TimeSheetActivity.this.isFinishing()) {
                        return;
                    }

                    getTimeSheets(usersList);
                }

                @Override
                public void onFailedGetUser(String msg) {
                    if (TimeSheetActivity.this.isFinishing()) {
                        return;
                    }
                    getTimeSheets(null);
                }
            });
        } else {
            getTimeSheets(null);
        }
    }

    private void getTimeSheets(List<TimeSheetUserData> timeSheetUserDataList) {
        // Reads the record through getInstance, which is the one that refreshTimeSheetLocation
        // just stored.
        TimeSheet timeRecord = TimeSheetActivity.getInstance().timeSheet;

        new TimeSheetPresenter(this).getTimeSheets(timeRecord, new TimeSheetPresenter.OnGetTimeSheetsListener() {
            @Override
            public void onSuccessGetTimeSheets(List<GetTimeSheetData> tsDataList) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                if (tsDataList.size() > 0) {
                    if (timeSheetUserDataList != null) {
                        // Runs before the user-location loop below, so when a location id is in
                        // both lists the user location set below replaces the manager location.
                        setTimeSheetUsersForManagerType(tsDataList, timeSheetUserDataList);
                    }

                    // Attaches the user location whose id matches each timesheet's location id; a
                    // timesheet with no match keeps whatever location it already has.
                    for (int i = 0; i < tsDataList.size(); i++) {
                        GetTimeSheetData currentData = tsDataList.get(i);
                        for (int j = 0; j < timeRecord.getTimeSheetUserAt().size(); j++) {
                            TimeSheetCompanyLocation ul = timeRecord.getTimeSheetUserAt().get(j);
                            if (currentData.getLocationId().equals(ul.getLocationId())) {
                                currentData.setLocation(ul);
                                break;
                            }
                        }
                    }

                    // Newest first, by the date of each timesheet's first time card. Timesheets
                    // without cards come last; Collections.sort is stable, so they keep their order.
                    Collections.sort(tsDataList, (o1, o2) -> {
                        boolean bothHaveTimeCards = o1.getTimecards().size() > 0 &&
                                o2.getTimecards().size() > 0;

                        // Logs timesheets that have no cards, for crash diagnosis; the comparison
                        // itself follows below.
                        if (o2.getTimecards() == null || o2.getTimecards().size() == 0) {
                            Log.d("timecard_crash", "TimeCards: " + o2.getTimecards() + " // timecard id = " + o2.getId());
                        }

                        if (bothHaveTimeCards) {
                            // Descending by date: for o1 dated 100 and o2 dated 200,
                            // Long.compare(200, 100) is positive, so o2 sorts first.
                            return Long.compare(o2.getTimecards().get(0).getDate(), o1.getTimecards().get(0).getDate());
                        } else {
                            // When o1 has cards and o2 has none, Boolean.compare(false, true) is
                            // negative, so o1 comes first; two card-less timesheets compare equal.
                            return Boolean.compare(o2.getTimecards().size() > 0, o1.getTimecards().size() > 0);
                        }
                    });

                    // Cleared before the merge so that old entries are not kept alongside the
                    // refreshed list.
                    timeSheetData.clear();
                    // Changes the cards inside tsDataList in place, so the data added below and
                    // the working-hours data already carry the local punches.
                    injectingLocalTimeCardToTimeSheetData(tsDataList);

                    // Set before the data is handed over, so that the view model can start a
                    // silent refresh that keeps the loading indicator hidden.
                    timeSheetViewModel.syncWorkingHourListener = () -> refreshTimeSheetLocation(true);
                    timeSheetViewModel.setWorkingHoursData(tsDataList);

                    timeSheetData.addAll(tsDataList);
                    Log.d(TAG, "timeSheetIdFromNotification: " + timeSheetIdFromNotification);
                    // The index is the position in the sorted list, and only the first matching
                    // timesheet is opened.
                    if (timeSheetIdFromNotification != null) {
                        int index = 0;
                        for (GetTimeSheetData tsData : tsDataList) {
                            if (tsData.getId().equals(timeSheetIdFromNotification)) {
                                timeSheetIdFromNotification = null;
                                onRefreshTimeSheetLocation.onOpenTimeCardFragment(tsData, index);
                                break;
                            }
                            index++;
                        }
                    }

                    // For managers this may be followed later by a second delivery from
                    // getTimeRecordUserInfo once the missing users are loaded.
                    onRefreshTimeSheetLocation.onGetTimeSheetData(timeSheetData);

                } else {
                    // An empty result clears the data and shows the no-data overlay only for a
                    // non-manager with a location lacking a strict work week. Otherwise the
                    // previous timeSheetData stays, and onGetTimeSheetData is not called.
                    if (!timeRecord.isManager() && hasNoStrictWorkWeek) {
                        // Call clear timesheet
                        timeSheetData.clear();
                        onRefreshTimeSheetLocation.showAlertOverlayAndTvNoData();
                    }
                }
                // Reached from both branches, so the indicator is always hidden after a successful
                // response.
                onRefreshTimeSheetLocation.isShowLoading(false);
            }

            @Override
            public void onFailedGetTimeSheets(String msg) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                onRefreshTimeSheetLocation.isShowLoading(false);
                onRefreshTimeSheetLocation.onFailedGetTimeSheetData(msg);
            }
        });
    }

    // Action 2 marks an entry removed locally
    private void injectingLocalTimeCardToTimeSheetData(List<GetTimeSheetData> tsDataList) {
        // Each server card is compared with every local entry that has the same timecard id.
        // Synced entries (isSynced 1) overwrite or clear the matching field on the server card.
        // Unsynced entries are built into cards that newTimeCard tracks across all timesheets in
        // this call.
        List<TimeCard> newTimeCard = new ArrayList<>();
        for (GetTimeSheetData currentData : tsDataList) {
            for (int k = 0; k < currentData.getTimecards().size(); k++) {
                TimeCard currentCard = currentData.getTimecards().get(k);

                // A new list for each server card; when the card is already tracked in
                // newTimeCard, that card's breaks are used instead, so that break entries
                // accumulate.
                List<Break> breaks = new ArrayList<>();

                for (TimeSheetEntry entry : localTimeSheetEntry) {

                    // Entries already synced with the server
                    if (entry.getIsSynced() == 1) {
                        if (entry.getTimeCardId().equals(currentCard.getId())) {
                            BodyCoordinate coordinate = new BodyCoordinate(entry.getLatitude(), entry.getLongitude());
                            // The ids are recorded as crash-report keys before the switch, so a
                            // failure inside it carries them.
                            AppController.getInstance().setCrashlyticsCustomKey("timesheet_id", currentCard.getTimesheetId());
                            AppController.getInstance().setCrashlyticsCustomKey("timecard_id", currentCard.getId());
                            switch (entry.getType()) {
                                case "time_in":
                                    TimeIn timeIn = new TimeIn();
                                    timeIn.setTime(entry.getTime());
                                    timeIn.setCoordinate(coordinate);

                                    if (entry.getAction() == 2) {
                                        currentCard.setTimeIn(null);
                                    } else {
                                        currentCard.setTimeIn(timeIn);
                                    }
                                    break;

                                case "time_out":
                                    TimeOut timeOut = new TimeOut();
                                    timeOut.setTime(entry.getTime());
                                    timeOut.setCoordinate(coordinate);

                                    if (entry.getAction() == 2) {
                                        currentCard.setTimeOut(null);
                                    } else {
                                        currentCard.setTimeOut(timeOut);
                                    }
                                    break;
                                case "break_in":
                                    BreakIn breakIn = new BreakIn();
                                    breakIn.setTime(entry.getTime());
                                    breakIn.setCoordinate(coordinate);
                                    int breakInIndex = entry.getBreakIndex();
                                    // A break entry is applied only when the card already has
                                    // breaks, and its break index must be a valid position in the
                                    // card's break list.
                                    if (entry.getBreakIndex() == breakInIndex && entry.getAction() == 2) {
                                        if (currentCard.getBreaks().size() > 0) {
                                            currentCard.getBreaks().get(breakInIndex).setBreakIn(null);
                                        }

                                    } else if (currentCard.getBreaks().size() > 0) {
                                        currentCard.getBreaks().get(entry.getBreakIndex()).setBreakIn(breakIn);
                                    }

                                    break;

                                case "break_out":
                                    BreakOut breakOut = new BreakOut();
                                    breakOut.setTime(entry.getTime());
                                    breakOut.setCoordinate(coordinate);
                                    int breakOutIndex = entry.getBreakIndex();
                                    // A card without breaks is left unchanged for a synced
                                    // break-out.
                                    if (currentCard.getBreaks().size() == 0) {
                                        break;
                                    } else if (entry.getBreakIndex() == breakOutIndex && entry.getAction() == 2) {
                                        currentCard.getBreaks().get(breakOutIndex).setBreakOut(null);
                                    } else {
                                        currentCard.getBreaks().get(breakOutIndex).setBreakOut(breakOut);
                                    }
                                    break;
                            }
                        }
                    } else {
                        if (currentCard.getId().equals(entry.getTimeCardId())) {

                            // Skip it if the local time card was removed
                            if (entry.getAction() == 2) {
                                continue;
                            }

                            // Looks for a card with this id that was already built in this pass,
                            // so that several unsynced entries for one card add to the same
                            // object.
                            TimeCard tempCard = null;
                            // Checking if the current local timecard contains in the list.
                            for (TimeCard ntc : newTimeCard) {
                                if (ntc.getId().equals(currentCard.getId())) {
                                    if (ntc.getBreaks() != null) {
                                        breaks = ntc.getBreaks();
                                    } else {
                                        breaks = new ArrayList<>();
                                    }
                                    tempCard = ntc;
                                    break;
                                }
                            }

                            if (tempCard == null) { //If card is not in the list yet.
                                tempCard = currentCard;
                            }

                            // Each unsynced entry changes tempCard. A new tempBreak is made per
                            // entry but used only for a break-out.
                            BodyCoordinate coordinate = new BodyCoordinate(entry.getLatitude(), entry.getLongitude());
                            Break tempBreak = new Break();

                            switch (entry.getType()) {
                                case "time_in":
                                    TimeIn timeIn = new TimeIn();
                                    timeIn.setTime(entry.getTime());
                                    timeIn.setCoordinate(coordinate);
                                    tempCard.setTimeIn(timeIn);
                                    break;
                                case "break_in":
                                    BreakIn breakIn = new BreakIn();
                                    breakIn.setTime(entry.getTime());
                                    breakIn.setCoordinate(coordinate);
                                    if (breaks.size() > 0) {
                                        // A break-in completes the last break in the list, and
                                        // when no break exists yet it is dropped. This depends on
                                        // the order of localTimeSheetEntry: break_out at 12:00
                                        // followed by break_in at 12:30 gives one break holding
                                        // both times.
                                        breaks.get(breaks.size() - 1).setBreakIn(breakIn);
                                    }
                                    // setBreaks replaces the card's break list with the list built
                                    // from local entries, so on a card not yet in newTimeCard the
                                    // server's breaks are replaced.
                                    tempCard.setBreaks(breaks);
                                    break;
                                case "break_out":
                                    BreakOut breakOut = new BreakOut();
                                    breakOut.setTime(entry.getTime());
                                    breakOut.setCoordinate(coordinate);
                                    tempBreak.setBreakOut(breakOut);
                                    // A break-out starts a new break record, which a later
                                    // break-in completes.
                                    breaks.add(tempBreak);
                                    tempCard.setBreaks(breaks);
                                    break;
                                case "time_out":
                                    TimeOut timeOut = new TimeOut();
                                    timeOut.setTime(entry.getTime());
                                    timeOut.setCoordinate(coordinate);
                                    tempCard.setTimeOut(timeOut);
                                    // Writes tempCard back into slot k, which holds either the
                                    // same object or the tracked card with the same id.
                                    currentData.getTimecards().set(k, tempCard);
                                    break;
                            }

                            // When the last tracked card has no time-in, tempCard is appended;
                            // otherwise it takes the last slot. For example, a second entry for a
                            // card that already has a time-in replaces that card with itself
                            // instead of adding a duplicate.
                            if (newTimeCard.size() > 0) {
                                TimeCard lastTimeCard = newTimeCard.get(newTimeCard.size() - 1);
                                if (lastTimeCard.getTimeIn() == null) {
                                    newTimeCard.add(tempCard);
                                } else {
                                    newTimeCard.set(newTimeCard.size() - 1, tempCard);
                                }
                            } else {
                                newTimeCard.add(tempCard);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each timesheet, every user group is searched by user id, and a match moves on to the
     * next timesheet through the labelled continue. Each group without a match puts the id into
     * the map, which removes duplicates. An id matched only in a later group is therefore
     * requested again anyway.
     */
    private void setTimeSheetUsersForManagerType(List<GetTimeSheetData> tsDataList, List<TimeSheetUserData> timeSheetUserData) {
        Map<String, String> userWithNoInfoMap = new HashMap<>();

        if (tsDataList.size() > 0) {
            outerForLoop:
            for (GetTimeSheetData currentData : tsDataList) {
                for (TimeSheetUserData tsUserData : timeSheetUserData) {
                    for (TimeSheetUser user : tsUserData.getUserList()) {
                        if (currentData.getUserId().equals(user.getUserId())) {
                            currentData.setTimeSheetUser(user);
                            continue outerForLoop;
                        }
                    }
                    userWithNoInfoMap.put(currentData.getUserId(), currentData.getUserId());
                }
            }


            //Fill up the manager location.
            for (GetTimeSheetData tsData : tsDataList) {
                // Marks the timesheet as a manager's and gives it the manager location, which the
                // user-location loop in getTimeSheets may then replace.
                for (TimeSheetCompanyLocation location : managerLocationList) {
                    if (tsData.getLocationId().equals(location.getLocationId())) {
                        tsData.setManager(true);
                        tsData.setLocation(location);
                        break;
                    }
                }
            }

            // The extra user request, and the second delivery to the listener that follows it,
            // happen only when some user ids were not found.
            if (userWithNoInfoMap.size() > 0) {
                List<String> usersWithNoInfoList = new ArrayList<>(userWithNoInfoMap.keySet());
                getTimeRecordUserInfo(usersWithNoInfoList, tsDataList);
            }
        }

    }

    /**
     * Fetches the missing users and sets each one on every timesheet whose user id matches. It
     * then hides the loading indicator and delivers the sorted tsDataList, which holds the same
     * elements as timeSheetData.
     */
    private void getTimeRecordUserInfo(List<String> userIds, List<GetTimeSheetData> tsDataList) {
        new TimeSheetPresenter(this).timeRecordUsers(userIds, new TimeSheetPresenter.TimeRecordUserListener() {
            @Override
            public void onSuccessGetTimeRecordUsers(List<TimeSheetUser> timeRecordUsersList) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                for (GetTimeSheetData tsData : tsDataList) {
                    for (TimeSheetUser user : timeRecordUsersList) {
                        if (tsData.getUserId().equals(user.getUserId())) {
                            tsData.setTimeSheetUser(user);
                        }
                    }
                }
                onRefreshTimeSheetLocation.isShowLoading(false);
                onRefreshTimeSheetLocation.onGetTimeSheetData(tsDataList);
            }

            @Override
            public void onFailedGetTimeRecordUsers(String msg) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                onRefreshTimeSheetLocation.isShowLoading(false);
                onRefreshTimeSheetLocation.onFailedGetTimeSheetData(msg);

                // The message shown is prefixed with the method name, after the listener has been
                // told of the failure.
                TimeSheetActivity.getInstance().showMsgDialog("getTimeRecordUserInfo = " + msg);
            }
        });
    }

    /**
     * Asks for the first page of archives for the timesheet user. Every archived timesheet's
     * working-hours record is deleted through the view model before the listener learns whether
     * any archives exist. A failure calls nothing, so the listener keeps its previous archive
     * state.
     */
    private void callArchivesPresenter() {
        new TimeSheetPresenter(this).getTimeSheetArchives(timeSheet.getTimesheetUserId(), 1, new TimeSheetPresenter.TimeSheetArchivesListener() {
            @Override
            public void onSuccessGetArchives(List<GetTimeSheetData> timeSheetDataList) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                boolean hasArchives = timeSheetDataList.size() > 0;
                if (hasArchives) {
                    for (GetTimeSheetData archiveData : timeSheetDataList) {
                        timeSheetViewModel.deleteWorkingHourTimeSheet(archiveData.getId());
                    }
                }
                onRefreshTimeSheetLocation.hasArchives(hasArchives);
            }

            @Override
            public void onFailedGetArchives(String msg) {

            }
        });
    }

    /**
     * With isVerify false, as called from onCreate, an unverified result shows the verification
     * dialog and a verified one starts the data load. With isVerify true, any successful response
     * closes the activity, whatever the verified flag says. A failure shows the message and loads
     * nothing.
     */
    private void emailCheckerPresenter(boolean isVerify) {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new ProfileInfoPresenter(this).emailVerificationChecker(isVerify, new ProfileInfoPresenter.OnEmailVerificationCheckerListener() {
            @Override
            public void onSuccessCheckingEmail(EmailVerified emailVerified) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                Commons.hideProgressDialog();

                if (isVerify){
                    TimeSheetActivity.getInstance().finish();
                } else if (!emailVerified.getVerified()) {
                    showEmailVerificationDialog();
                } else {
                    refreshTimeSheetLocation(false);
                }
            }

            @Override
            public void onFailedCheckingEmail(String msg) {
                if (TimeSheetActivity.this.isFinishing()) {
                    return;
                }

                Commons.hideProgressDialog();
                TimeSheetActivity.getInstance().showMaterialDialogNoAlertIcon(msg);
            }
        });
    }

    private void showEmailVerificationDialog() {
        // The dialog's confirm action sends the verification request with isVerify true; when that
        // request succeeds, the screen closes.
        Commons.displayAlertDialog(this, " ",
                getString(R.string.you_need_to_verify_your_email_before_you_can_use_timesheet),
                true, () -> emailCheckerPresenter(true));
    }

    /**
     * Online, the sync runs after a 100 ms delay on a Handler bound to the calling thread's
     * looper, so it must be called from a looper thread such as the main thread. Offline, the
     * background service is started instead.
     */
    public void sendDataToServer() {
        if (BasicUtils.isNetworkAvailable(this)) {
            new Handler().postDelayed(this::syncTimeEntries, 100);
        } else {
            startTimeKeepingService();
        }
    }

    /**
     * Reads every stored entry once. Synced deletions are sent as server deletes, while unsynced
     * deletions are dropped because the server never had them. All other entries, synced or not,
     * are sent as inserts or updates, and isClockInOutPage is true, so no success dialog is shown.
     */
    private void syncTimeEntries() {
        Log.d(TAG, "syncTimeEntries");
        LiveDataUtil.observeOnce(timeSheetViewModel.getAllTimeSheetEntries(), timeSheetEntries -> {
            List<TimeSheetEntry> syncedDeletedEntries = new ArrayList<>();
            List<TimeSheetEntry> notSyncedDeletedEntries = new ArrayList<>();

            for (TimeSheetEntry entry : timeSheetEntries) {
                if (entry.getAction() == 2) {
                    if (entry.getIsSynced() == 1) {
                        syncedDeletedEntries.add(entry);
                    } else {
                        notSyncedDeletedEntries.add(entry);
                    }
                }
            }
            // Synced deletions stay in this list as well; syncTimeSheet removes them with
            // removeAll before building the request.
            timeSheetEntries.removeAll(notSyncedDeletedEntries);

            Log.d(TAG, "timeSheetEntries " + timeSheetEntries.size());
            Log.d(TAG, "syncedDeletedEntries: " + syncedDeletedEntries.size());

            if (timeSheetEntries.size() > 0 || syncedDeletedEntries.size() > 0) {
                syncTimeSheet(timeSheetEntries, syncedDeletedEntries, true);
            }
        });
    }

    /**
     * The static flag is set before startService, so repeated calls start the service only once;
     * nothing in this class clears the flag.
     */
    private void startTimeKeepingService() {
        if (!AppController.isTimeKeepingServiceRunning) {
            Log.d(TAG, "Starting the timekeeping service");
            AppController.isTimeKeepingServiceRunning = true;
            Intent timeKeepingService = new Intent(this, TimeKeepingService.class);
            startService(timeKeepingService);
        } else {
            Log.d(TAG, "sendDataToServer: TimeKeepingService is running already!");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called on the main thread once per system minute tick, through the receiver registered in
     * onCreate.
     */
    public interface OnTimeChangeListener {
        void onTimeChanged();
    }

    public interface OnGetDeviceCurrentLocationListener {
        /**
         * Receives 0.0, 0.0 when geofencing is not required, and otherwise the last known device
         * position.
         */
        void onGetDeviceCurrentLocationListener(Double lat, Double lng);
    }

    /**
     * During a refresh the calls arrive roughly in this order: the loading state, the auto
     * clock-in company ids, add enablement, then timesheet data or a failure, with hasArchives
     * arriving separately.
     */
    public interface OnRefreshTimeSheetLocation {
        void onGetTimeSheetData(List<GetTimeSheetData> timeSheetDataList);
        void onOpenTimeCardFragment(GetTimeSheetData data, int position);
        void onFailedGetTimeSheetData(String errorMsg);
        void showAlertOverlayAndTvNoData();
        void isShowLoading(boolean isShow);
        void showUploadWeeklyTimeSheetButton();
        void onEnableAddTimeSheet(boolean isEnable);
        void onGetListOfCompaniesWithAutoTimeSheet(List<String> locationIds);
        void hasArchives(boolean hasArchives);
    }
}
