/*
 * Shows one shift passed in through the launching intent, in one of three modes: current shift,
 * job offer or available shift. onCreate reads the extras and binds the shift. It then runs the
 * setup for the chosen mode, which also hides the other modes' controls, and afterwards fills in
 * distance, map, theme colours and rate. Interest, accept and decline actions all go through
 * callAcceptDeclinePresenter, which builds the request and, on success, hands position and
 * interest state back to the caller through setResult before finishing. Verification status and
 * device location are read from the static ShiftHostActivity.instance, so that activity and its
 * profile must exist before this screen opens.
 */
package com.lanletia.fragments.rapid_deployment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.databinding.ActivityShiftDetailBinding;
import com.lanletia.fragments.rapid_deployment.available_shifts.ShiftScheduleSelectionDialog;
import com.lanletia.fragments.rapid_deployment.available_shifts.ShiftsBaseFragment;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.MapUtils;
import com.lanletia.models.TimeSheet;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.List;

public class ShiftDetailActivity extends AppCompatActivity {
    private static final String TAG = "AssignedShiftDetailActi";

    /**
     * Intent extra keys the caller uses to pick the mode, echo a list position back and suppress
     * the interest button.
     */
    public static final String SHIFT_TYPE_KEY = "shift_type_key";
    public static final String SHIFT_POSITION_KEY = "shift_position";
    public static final String IS_HIDE_INTEREST_BUTTON = "is_hide_interest_button";
    /**
     * Status codes for callAcceptDeclinePresenter; it only tests for ACCEPT, so any other value
     * counts as a decline.
     */
    private final int ACCEPT = 1;
    private final int DECLINE = 0;

    /**
     * Request code for the fine-location permission request made in initLocation.
     */
    private final int REQUEST_PERMISSION_DIRECTION = 2;

    /**
     * Values of the SHIFT_TYPE_KEY extra; a missing extra reads as 0 and, like any unknown value,
     * falls into the available-shift branch.
     */
    public static final int AVAILABLE_SHIFT = 1;
    public static final int CURRENT_SHIFT = 2;
    public static final int OFFER_SHIFT = 3;

    private int shiftType = 0;
    /**
     * Defaults to -1 when the caller passes no position, and this value is still echoed back under
     * "position" in the result.
     */
    private int shiftPosition = -1;
    private boolean isHideInterestButton = false;
    private Shift shift;
    private Context context;
    private ActivityShiftDetailBinding binding;
    private SupportMapFragment mapFragment;
    private AlertDialog scheduleSelectionDialog;
    /**
     * Request parameters that showScheduleSelection fills and callAcceptDeclinePresenter sends.
     * filteredDay is the single day this screen represents for daily-published shifts.
     */
    private List<String> selectedDays;
    private String jobOfferType, filteredDay;

    public static final String FILTERED_DAY = "filtered_day";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_shift_detail);
        context = binding.getRoot().getContext();
        // The code dereferences shift everywhere without a null check, so the "shift" extra is
        // required.
        shift = (Shift) getIntent().getSerializableExtra("shift");
        shiftType = getIntent().getIntExtra(SHIFT_TYPE_KEY, 0);
        shiftPosition = getIntent().getIntExtra(SHIFT_POSITION_KEY, -1);
        isHideInterestButton = getIntent().getBooleanExtra(IS_HIDE_INTEREST_BUTTON, false);

        binding.setShift(shift);

        switch (shiftType) {
            case CURRENT_SHIFT:
                initCurrentShiftView();
                Log.d(TAG, "location address: " + shift.getLocationAddress());
                // Geocodes the on-site location address. When it cannot be resolved (null), the
                // location label, map and direction button are hidden instead of offering
                // directions.
                LatLng latLang = Commons.getLocationFromAddress(this, shift.getLocationAddress());
                Log.d(TAG, "latLng: "+latLang);
                if (latLang != null) {
                    Log.d(TAG, "shift lat: " + latLang.latitude+" // shift long: "+ latLang.longitude);
                    // The provider check runs on each tap rather than once here, so a user who
                    // enables GPS in settings and comes back can tap again without the screen
                    // being rebuilt.
                    binding.btnDirection.setOnClickListener(view -> {
                        if (MapUtils.isLocationProviderAvailable(ShiftDetailActivity.this)) {
                            getDirections(latLang);
                        } else {
                            openGpsSetting();
                        }
                    });
                } else {
                    binding.tvLocation.setVisibility(View.GONE);
                    binding.mapOfficeLoc.setVisibility(View.GONE);
                    binding.btnDirection.setVisibility(View.GONE);
                }

                binding.tvDate.setText(shift.getListOfInterestDates());

                break;
            case OFFER_SHIFT:
                initShiftOfferView();
                binding.tvDate.setText(shift.getListOfInterestDates());
                break;
            case AVAILABLE_SHIFT:
            default:
                filteredDay = getIntent().getStringExtra(FILTERED_DAY);
                // A missing or empty FILTERED_DAY falls back to the shift's own date, so daily
                // shifts always have a day to show and to send.
                filteredDay = filteredDay == null || filteredDay.isEmpty() ? shift.getShiftDate() : filteredDay;

                // For daily shifts, interest is tracked per day, so hasInterest is recomputed for
                // the shown day and overrides whatever flag the shift arrived with. For example,
                // with interest dates [A, B], a filteredDay of B gives 1 and C gives 0. This must
                // happen before initAvailableShiftView reads hasInterest for the button text.
                if (shift.isPublishAsDaily()) {

                    binding.tvDate.setText(shift.dailyDate(filteredDay));

                    if (shift.getInterestData() != null) {
                        if (shift.getInterestData().getDates().contains(filteredDay)) {
                            shift.setHasInterest(1);
                        } else {
                            shift.setHasInterest(0);
                        }
                    } else {
                        shift.setHasInterest(0);
                    }

                } else {
                    binding.tvDate.setText(shift.date());
                }
                initAvailableShiftView();
                break;
        }

        // Office name and city/state are shown only for verified accounts; initDistance applies
        // the same check.
        binding.tvOfficeLocation.setVisibility(ShiftHostActivity.instance.profile.isAccountVerified() ? View.VISIBLE : View.GONE);
        binding.tvCityState.setVisibility(ShiftHostActivity.instance.profile.isAccountVerified() ? View.VISIBLE : View.GONE);

        initDistance();

        binding.ivBack.setOnClickListener(view -> finish());

        initThemeColor();

        // An empty rate string hides the rate line.
        binding.tvShiftRate.setVisibility(shift.rate().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * show() returns the AlertDialog, which is stored so both listener callbacks can dismiss it.
     * onInterested keeps the chosen type and days and then sends a non-offer ACCEPT request.
     */
    private void showScheduleSelection() {
        ShiftScheduleSelectionDialog selectionDialog = new ShiftScheduleSelectionDialog(context, shift);
        scheduleSelectionDialog = selectionDialog.show();

        selectionDialog.setListener(new ShiftScheduleSelectionDialog.ShiftScheduleDialogListener() {
            @Override
            public void onCancel() {
                scheduleSelectionDialog.dismiss();
            }

            @Override
            public void onInterested(String type, List<String> mSelectedDays) {
                scheduleSelectionDialog.dismiss();
                jobOfferType = type;
                selectedDays = mSelectedDays;

                Log.d(TAG, "Type: "+type+" // Selected Days: "+selectedDays);
                callAcceptDeclinePresenter(ACCEPT, false);
            }
        });
    }

    /**
     * Distance is shown only when the account is verified, the host has a device location and the
     * shift address is non-empty and geocodes. The value is the straight-line distance in metres
     * from Location.distanceTo, formatted by Commons.distanceDisplay. The map is set up only in
     * that case, so a missing distance also leaves the map uninitialised.
     */
    private void initDistance() {
        LatLng deviceLatLang = ShiftHostActivity.instance.deviceLatLng;
        if (ShiftHostActivity.instance.profile.isAccountVerified() && deviceLatLang != null && shift.getAddress() != null && !shift.getAddress().isEmpty()) {
            LatLng shiftLatLang = Commons.getLocationFromAddress(binding.getRoot().getContext(), shift.getAddress());
            Log.d(TAG, "Shift LatLng: " + shiftLatLang);
            if (shiftLatLang != null) {
                Location locationA = new Location("Point A");
                locationA.setLatitude(deviceLatLang.latitude);
                locationA.setLongitude(deviceLatLang.longitude);

                Location locationB = new Location("Point B");
                locationB.setLatitude(shiftLatLang.latitude);
                locationB.setLongitude(shiftLatLang.longitude);

                float distance = locationA.distanceTo(locationB);
                binding.tvDistance.setText(Commons.distanceDisplay(distance));
                binding.cardDistance.setVisibility(View.VISIBLE);
                initLocation();
            } else {
                binding.cardDistance.setVisibility(View.GONE);
            }
        } else {
            binding.cardDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Registered as a field initializer so registration happens while the activity is being
     * created, before it is started. The settings result is only logged; directions run on the
     * user's next tap.
     */
    private final ActivityResultLauncher<Intent> gpsActivityResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.d(TAG, "RESULT = " + result.getResultCode());
            });

    private void openGpsSetting() {
        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        gpsActivityResult.launch(myIntent);
    }

    /**
     * The interest button stays hidden when the caller asked for that. Its label and confirmation
     * text both follow hasInterest, which onCreate has already set for the shown day.
     */
    private void initAvailableShiftView() {
        hideShiftOfferView();
        hideCurrentShiftView();

        binding.btnImInterested.setVisibility(isHideInterestButton ? View.GONE : View.VISIBLE);
        // The same button expresses or cancels interest; callAcceptDeclinePresenter reads
        // hasInterest() to decide which.
        binding.btnImInterested.setText(getString(shift.hasInterest() ? R.string.cancel_interest : R.string.i_m_interested));
        // The message is chosen when the button is tapped, not at setup time. "Yes" sends ACCEPT
        // as a non-offer request, and callAcceptDeclinePresenter turns that into either express or
        // cancel interest.
        binding.btnImInterested.setOnClickListener(view -> new MaterialAlertDialogBuilder(context).setTitle(shift.getTitle())
                .setMessage(getString(shift.hasInterest() ? R.string.cancel_express_interest_in_this_shift : R.string.express_interest_in_this_shift))
                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> callAcceptDeclinePresenter(ACCEPT, false))
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                }).show());

    }

    /**
     * Both offer buttons send the request with isJobOffer true, which selects the offer path in
     * callAcceptDeclinePresenter.
     */
    private void initShiftOfferView() {
        hideAvailableShiftView();
        hideCurrentShiftView();

        binding.llShiftOfferButtons.setVisibility(View.VISIBLE);

        binding.btnAccept.setOnClickListener(view -> callAcceptDeclinePresenter(ACCEPT, true));
        binding.btnDecline.setOnClickListener(view -> callAcceptDeclinePresenter(DECLINE, true));
    }

    /**
     * Each section is hidden when the shift lacks its data: timesheet location name, note, contact
     * number or timesheet id. The call card and timesheet button get click handlers only when they
     * are shown.
     */
    private void initCurrentShiftView() {
        hideAvailableShiftView();
        hideShiftOfferView();

        if (shift.getTimeSheetLocationName().isEmpty()) {
            binding.tvAddress.setVisibility(View.GONE);
            binding.tvTimesheetLocation.setVisibility(View.GONE);
        }

        if (shift.getShiftNote() == null || shift.getShiftNote().isEmpty()) {
            binding.tvShiftNotesLabel.setVisibility(View.GONE);
            binding.tvShiftNotes.setVisibility(View.GONE);
        }

        Log.d(TAG, "Contact number: " + shift.getContactNumber());
        if (shift.getContactNumber() != null && !shift.getContactNumber().isEmpty()) {
            binding.cardCall.setVisibility(View.VISIBLE);
            binding.cardCall.setOnClickListener(view -> callOffice());
        } else {
            binding.cardCall.setVisibility(View.GONE);
        }

        if (shift.getTimesheetId() == null || shift.getTimesheetId().isEmpty()) {
            binding.btnTimeSheet.setVisibility(View.GONE);
        } else {
            binding.btnTimeSheet.setVisibility(View.VISIBLE);
            binding.btnTimeSheet.setOnClickListener(view -> {
                openTimeKeeping(shift.getTimesheetId());
            });
        }
    }

    private void hideAvailableShiftView() {
        binding.btnImInterested.setVisibility(View.GONE);
    }

    private void hideShiftOfferView() {
        binding.llShiftOfferButtons.setVisibility(View.GONE);
    }

    /**
     * Hides every view that only the current-shift mode uses, including the llButtons group.
     */
    private void hideCurrentShiftView() {
        binding.tvShiftNotesLabel.setVisibility(View.GONE);
        binding.tvShiftNotes.setVisibility(View.GONE);
        binding.tvAddress.setVisibility(View.GONE);
        binding.tvTimesheetLocation.setVisibility(View.GONE);
        binding.tvLocation.setVisibility(View.GONE);
        binding.mapOfficeLoc.setVisibility(View.GONE);
        binding.llButtons.setVisibility(View.GONE);
    }

    /**
     * The toolbar icon colour is used for header text and for the date/time and call card
     * backgrounds. The toolbar colour is used for the date, time and phone icon drawn on those
     * cards, so the two colours swap roles there for contrast.
     */
    private void initThemeColor() {
        BasicUtils.systemBarLollipop(ShiftDetailActivity.this);

        binding.tvTitle.setTextColor(BasicUtils.getToolbarIconColor());
        binding.tvOfficeLocation.setTextColor(BasicUtils.getToolbarIconColor());
        binding.tvCityState.setTextColor(BasicUtils.getToolbarIconColor());
        binding.ivBack.setColorFilter(BasicUtils.getToolbarIconColor());
        binding.ivPhone.setColorFilter(BasicUtils.getToolbarColor());
        binding.tvDate.setTextColor(BasicUtils.getToolbarColor());
        binding.tvTime.setTextColor(BasicUtils.getToolbarColor());

        binding.cardShiftDateTime.setCardBackgroundColor(BasicUtils.getToolbarIconColor());
        binding.cardToolbar.setCardBackgroundColor(BasicUtils.getToolbarColor());
        binding.cardCall.setCardBackgroundColor(BasicUtils.getToolbarIconColor());

    }

    /**
     * A progress dialog stays up until either callback hides it. The isFinishing checks stop a
     * late response from touching a screen that is closing. On success, both the id and the
     * returned TimeSheet are passed to TimeSheetActivity; a null record shows an error instead.
     */
    private void openTimeKeeping(String timeSheetId) {
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        new TimeSheetPresenter(context).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet ts) {
                if (!isFinishing()) {
                    Commons.hideProgressDialog();
                    if (ts != null) {
                        Intent intent = new Intent(context, TimeSheetActivity.class);
                        intent.putExtra("time_sheet_id", timeSheetId);
                        intent.putExtra("time_sheet", ts);
                        startActivity(intent);
                    } else {
                        Commons.displayMaterialAlertDialog(context, getString(R.string.error), "No Time Record!", true, () -> {

                        });
                    }
                }
            }

            @Override
            public void onFailedGetTimeRecord(String error) {
                if (!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(context, getString(R.string.error), error, true, () -> {

                    });
                }
            }
        });
    }

    /**
     * Looks up the map fragment by the map_office_loc id and clears old markers in the async
     * callback. My-location is turned on only if fine location is already granted when the map is
     * ready; otherwise a permission request is made. Below Marshmallow, permissions are granted at
     * install, so it is enabled directly.
     */
    private void initLocation() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_office_loc);
        mapFragment.getMapAsync(googleMap -> {
            googleMap.clear();

            if (BasicUtils.checkIfMarshmallowOrLater()) {
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    String[] permissionFineLocation = {Manifest.permission.ACCESS_FINE_LOCATION};
                    requestPermissions(permissionFineLocation, REQUEST_PERMISSION_DIRECTION);
                } else {
                    googleMap.setMyLocationEnabled(true);
                }
            } else {
                googleMap.setMyLocationEnabled(true);
            }

            Log.d(TAG, "location address: " + shift.getAddress());
            // Geocodes shift.getAddress(), the same address initDistance used, and adds a marker
            // only if that succeeds.
            LatLng latLang = Commons.getLocationFromAddress(this, shift.getAddress());
            Log.d(TAG, "Coordinates: " + latLang);
            if (latLang != null) {
                drawMarker(latLang, googleMap);
            }
        });
    }

    private void drawMarker(LatLng latLang, GoogleMap googleMap) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLang);
        googleMap.addMarker(markerOptions);

        // The camera move at zoom 15 is posted 100 ms later on a main-thread Handler rather than
        // run immediately after adding the marker.
        new Handler().postDelayed(() -> googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLang, 15)), 100);
    }

    private void getDirections(LatLng shiftLatLng) {
        LatLng deviceLatLng = ShiftHostActivity.instance.deviceLatLng;
        BasicUtils.getDirectionIntent(this, deviceLatLng, shiftLatLng);
    }

    /**
     * Request code 222 ties this CALL_PHONE request to onRequestPermissionsResult, which places
     * the call once permission is granted.
     */
    public void callOffice() {

        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissionCallPhone = {Manifest.permission.CALL_PHONE};
                requestPermissions(permissionCallPhone, 222);
            } else {
                BasicUtils.callOfficeIntent(this, shift.getContactNumber());
            }
        } else {
            BasicUtils.callOfficeIntent(this, shift.getContactNumber());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the call-permission request is acted on. A grant completes the call the user
        // tapped; a denial or empty result does nothing.
        if (requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BasicUtils.callOfficeIntent(this, shift.getContactNumber());
            }
        }
    }

    /**
     * Builds reason, type and days for four cases. Offer accept sends reason null and offer
     * decline sends a fixed reason, both with the current field values. Cancelling interest sends
     * "cancel interest", a null type and [filteredDay]. Expressing interest on a daily shift sends
     * "byDates" with the existing interest dates plus filteredDay, so [Mon] with Tue shown becomes
     * [Mon, Tue]. A non-daily shift sends a null type and null days.
     */
    private void callAcceptDeclinePresenter(int status, boolean isJobOffer) {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        ShiftPresenter shiftPresenter = new ShiftPresenter(this);

        String reason = null;
        if (isJobOffer) {
            reason = status == ACCEPT ? null : "reason here!";
        } else {
            reason = shift.hasInterest() ? "cancel interest" : null;
            selectedDays = new ArrayList<>();

            if (reason != null) {
                jobOfferType = null;
                selectedDays.add(filteredDay);
            } else {
                if (shift.isPublishAsDaily()) {
                    jobOfferType = "byDates";

                    if (shift.getInterestData() != null && shift.getInterestData().getDates() != null ) {
                        selectedDays.addAll(shift.getInterestData().getDates());
                    }

                    selectedDays.add(filteredDay);
                } else {
                    jobOfferType = null;
                    selectedDays = null;
                }
            }
        }

        shiftPresenter.acceptDeclineShift(isJobOffer, reason, shift, jobOfferType, selectedDays, new ShiftPresenter.AcceptDeclineShiftListener() {
            @Override
            public void onSuccessAcceptDeclineShift(String message, int offerStatus) {
                // Only job offers notify the main activity's listener (when one is set) and
                // refresh the available-shifts list held by ShiftsBaseFragment.instance.
                if (!isFinishing()) {
                    if (isJobOffer) {
                        if (MainActivityV4.instance.acceptOnDemandJobOfferListener != null) {
                            MainActivityV4.instance.acceptOnDemandJobOfferListener.onAcceptJobOffer(offerStatus);
                        }

                        ShiftsBaseFragment.instance.availableShiftNotificationListener.onRefreshData();
                    }

                    Commons.hideProgressDialog();
                    Toast.makeText(ShiftDetailActivity.this, message, Toast.LENGTH_LONG).show();
                    // The launching intent is reused as the result, so its original extras go back
                    // along with "position" and "is_interest".
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("position", shiftPosition);
                    // hasInterest() is read after the request succeeds and its negation is
                    // returned, because the request toggled interest.
                    returnIntent.putExtra("is_interest", !shift.hasInterest());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }

            @Override
            public void onFailedAcceptDeclineShift(String err, String errorCode) {
                if (!isFinishing()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(ShiftDetailActivity.this, "", err, true, () -> {
                        // Only an "all_slots_filled" error closes the screen after the dialog,
                        // returning RESULT_OK with the position but no interest flag. Any other
                        // error keeps the user on this screen.
                        if (errorCode.equals("all_slots_filled")) {
                            Intent returnIntent = getIntent();
                            returnIntent.putExtra("position", shiftPosition);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
