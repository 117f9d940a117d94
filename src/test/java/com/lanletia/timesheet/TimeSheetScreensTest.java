/*
 * Drives TimeSheetActivity and the sign-off screens through Robolectric, against a TestBackend
 * whose data lives in a TimeSheetPresenterTest.Worker. Each test first edits the worker's maps
 * (location rules, card times, breaks, managers), then calls open() so the screen loads them. It
 * then clicks views or picks times and checks two places: the Room rows through rows(), and the
 * server's copy through serverTime(). Loading, storing and uploading all run in the background, so
 * every check polls with TestBackend.waitFor. Dialogs only appear after the main looper is idled,
 * which dialogText() and pick() do before reading ShadowDialog.getLatestDialog().
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.TestBackend;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeSheet;
import com.lanletia.timesheet.bulk_timekeeping.TimeKeepingProcessor;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.manager_selection.ManagerSelectionActivity;
import com.lanletia.timesheet.manager_selection.ManagerSignatureActivity;
import com.lanletia.timesheet.view_model.TimeSheetViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** TimeSheetActivity's screens as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetScreensTest {

    /**
     * The application singleton, used as the Context for intents, system services and the view
     * model.
     */
    private final AppController app = AppController.getInstance();
    /**
     * Holds the sheet, card, location and routes that the backend serves. Tests change these maps
     * before open() to set up the screen, or afterwards to act as the office.
     */
    private TimeSheetPresenterTest.Worker worker;
    /**
     * Kept so that tests can recreate the screen or run it through pause, stop and destroy.
     */
    private ActivityController<TimeSheetActivity> controller;
    private TimeSheetActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new Worker, so the maps that earlier tests changed are not shared.
        worker = new TimeSheetPresenterTest.Worker();
        // The device and the location share a zone, as on a phone at the work site.
        worker.location.put("time_zone", TimeZone.getDefault().getID());
        // Opens Room before the screen does (TimeSheetActivity reads the local times and the
        // server in parallel and needs the local ones first).
        rows();
    }

    /** Starts the screen as the dashboard does, or as a shift does with the sheet to open. */
    private void open(String timeSheetId) {
        // Every start carries an empty TimeSheet extra. The id extra is added only when a sheet is
        // named.
        Intent intent = new Intent(app, TimeSheetActivity.class).putExtra("time_sheet", new TimeSheet());
        if (timeSheetId != null) intent.putExtra("time_sheet_id", timeSheetId);
        controller = Robolectric.buildActivity(TimeSheetActivity.class, intent).setup();
        activity = controller.get();
        // Without an id, this waits until the list shows a sheet; with an id, it waits until the
        // sheet's data is loaded. Later assertions would otherwise race the background loads.
        assertTrue(TestBackend.waitFor(() -> timeSheetId == null ? list().getCount() > 0 : activity.currentTsData != null));
    }

    private ListView list() {
        return activity.findViewById(R.id.lv_time_sheet);
    }

    /** The stored times of the worker's card. */
    private List<TimeSheetEntry> rows() {
        return worker.rows();
    }

    /**
     * Inserts one unsynced row (action 0, zero coordinates) on the card's day. It then waits until
     * exactly one row exists, so it can only be used while the card has no stored rows; a second
     * call would wait for 1 and see 2.
     */
    private void store(String type, long time) {
        new TimeSheetViewModel(app).insertTimeSheetEntry(new TimeSheetEntry(worker.sheetId(),
                (String) worker.card().get("id"), type, 0, TimeSheetPresenterTest.DAY, time, 0, 0, 0));
        assertTrue(TestBackend.waitFor(() -> rows().size() == 1));
    }

    /**
     * Idles the main looper first so that a dialog posted by a click is showing. It only works for
     * dialogs with a standard message view.
     */
    private static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a time of the first card, picks hour:minute and submits. */
    private void pick(int timeId, int hour, int minute) {
        // The click opens the picker dialog. The idle is needed before reading the latest dialog,
        // or the previous dialog would be returned.
        activity.findViewById(timeId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    /** The stored rows, once sendDataToServer's 100 ms have passed and the server answered. */
    private List<TimeSheetEntry> synced(int count) {
        // The count is checked first because allMatch on an empty or short list is true, which
        // would let the synced check pass before the picked time was even stored.
        assertTrue(TestBackend.waitFor(() -> rows().size() == count));
        assertTrue(TestBackend.waitFor(Duration.ofMillis(100), () -> rows().stream().allMatch(row -> row.getIsSynced() == 1)));
        return rows();
    }

    /** hour:minute on the card's day (an earlier day than today). */
    private long day(int hour, int minute) {
        // Keeps the card's date and sets the clock time in the device zone, so day(12, 30) is
        // 12:30:00.000 on that date. setUp gives the location the same zone, so this matches what
        // the picker stores.
        return Instant.ofEpochMilli(TimeSheetPresenterTest.DAY).atZone(ZoneId.systemDefault())
                .withHour(hour).withMinute(minute).withSecond(0).withNano(0).toInstant().toEpochMilli();
    }

    private Map<String, Object> serverTime(String type) {
        return worker.serverTime(type);
    }

    @Test
    public void listShowsOwnAndManagedSheetsWithLocalTimesAndArchives() {
        // A second user owns a location where the worker is a manager (true) and the other user is
        // not (false). The other user's submitted sheet should then appear in the worker's list.
        String other = "other" + worker.email;
        worker.routes.addUser(other, "Bo", "Park");
        String managed = "m-" + worker.locationId;
        worker.routes.addLocation(other, managed, false);
        worker.routes.addLocation(worker.email, managed, true);
        worker.routes.addTimeSheet(other, managed, "submitted", TimeSheetPresenterTest.DAY);
        // An approved sheet that is archived at once should appear only in the archive view.
        worker.routes.archive((String) worker.routes.addTimeSheet(worker.email, worker.locationId, "approved", 1L).get("id"));
        // The local row's time (4242 ms) differs from anything on the server, so the card shows
        // whether local times take precedence.
        store("time_in", 4242);

        open(worker.sheetId());
        // The card's clock-in comes from the Room row, not from the server.
        assertEquals(4242L, (long) activity.currentTsData.getTimecards().get(0).getTimeIn().getTime());
        assertTrue(((TextView) activity.findViewById(R.id.tv_time_in)).getText().toString().contains(":"));
        // Only the worker's own sheet and the managed one are listed; the archived sheet is left
        // out.
        assertEquals(2, list().getCount());
        assertTrue(activity.timeSheetData.get(1).isManager());
        // A managed sheet's list text starts with the location and the owner's full name, followed
        // by a line break.
        assertTrue(list().getAdapter().getItem(1).toString().startsWith("Location " + managed + " · Bo Park\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sync).getVisibility());

        // The archive button switches the list to archived sheets. isFromArchive shows the switch
        // has finished before the count is checked.
        activity.findViewById(R.id.btn_archive).performClick();
        assertTrue(TestBackend.waitFor(() -> activity.isFromArchive));
        assertEquals(1, list().getCount());
        assertTrue(list().getAdapter().getItem(0).toString().endsWith("approved"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addButtonCreatesASheetAndAutoLocationsGetThisWeeksSheet() {
        // open(null) has waited for the first sheet. Picking the first location in the add dialog
        // should bring the count from 1 to 2.
        open(null);
        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView locations = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        locations.performItemClick(locations, 0, 0);
        assertTrue(TestBackend.waitFor(() -> list().getCount() == 2));

        // A location whose strict_work_week is enabled with "auto" should get this week's sheet on
        // refresh without any pick, giving a third entry.
        Map<String, Object> auto = worker.routes.addLocation(worker.email, "a-" + worker.locationId, false);
        ((Map<String, Object>) auto.get("strict")).put("strict_work_week", Map.of("enabled", "auto"));
        activity.refreshTimeSheetLocation(true);
        assertTrue(TestBackend.waitFor(() -> list().getCount() == 3));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_archive).getVisibility());
    }

    @Test
    public void clockInBreakAndClockOutAreStoredAndSynced() {
        // The picker is opened and then the activity is recreated. The new instance must load its
        // sheet again before the old dialog is checked.
        open(worker.sheetId());
        // a picker shown while the screen is rebuilt (turning the device) closes with it
        activity.findViewById(R.id.tv_time_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        activity = controller.get();
        assertTrue(TestBackend.waitFor(() -> activity.currentTsData != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each pick creates its own row, so the synced count grows by one per time: 1, 2, 3, 4.
        pick(R.id.tv_time_in, 8, 0);
        synced(1);
        pick(R.id.tv_break_out, 12, 0);
        synced(2);
        pick(R.id.tv_break_in, 12, 30);
        synced(3);
        pick(R.id.tv_time_out, 17, 0);
        synced(4);
        // The server holds each time on the card's day, not today, at the picked hour and minute.
        assertEquals(day(8, 0), serverTime("time_in").get("time"));
        assertEquals(day(12, 0), serverTime("break_out").get("time"));
        assertEquals(day(12, 30), serverTime("break_in").get("time"));
        assertEquals(day(17, 0), serverTime("time_out").get("time"));
    }

    /** A time as the server holds it. */
    private static Map<String, Object> punch(long time) {
        // The submitted value equals the time value in every time built here.
        return Map.of("time", time, "submitted", time);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> breaks() {
        // The list object inside the card map. Tests add to it or clear it to change the breaks
        // the card holds.
        return (List<Map<String, Object>>) worker.card().get("breaks");
    }

    /** Reloads the sheets as a pull to refresh does; returns the first card of the first sheet. */
    private TimeCard refreshed() {
        // The reload counts as done only when a different object stands first. This is an identity
        // check, so a sheet with equal content but newly loaded still counts.
        Object shown = activity.timeSheetData.get(0);
        activity.refreshTimeSheetLocation(true);
        assertTrue(TestBackend.waitFor(() -> activity.timeSheetData.get(0) != shown));
        return activity.timeSheetData.get(0).getTimecards().get(0);
    }

    @Test
    public void breakInsChangedHereOverlayTheReloadedCards() {
        // The server's card starts with one full break, from 12:00 to 12:30.
        breaks().add(Map.of("break_out", punch(day(12, 0)), "break_in", punch(day(12, 30))));
        open(worker.sheetId());
        // deleted on the time card, not uploaded yet
        new TimeKeepingProcessor().deleteTime(activity.currentTsData, activity.currentTsData.getTimecards().get(0), 0, 2, (card, position) -> {
        });
        // The deletion is kept as a single Room row until it is uploaded.
        assertTrue(TestBackend.waitFor(() -> rows().size() == 1));
        // The server still has the break-in, but the reloaded card shows it as gone because the
        // local deletion is laid over it.
        assertNull(refreshed().getBreaks().get(0).getBreakIn());

        // edited here (and uploaded), then the office removed the break
        activity.timeSheetViewModel.updateTimeSheetEntry(new TimeSheetEntry(worker.sheetId(),
                (String) worker.card().get("id"), "break_in", 0, TimeSheetPresenterTest.DAY, day(12, 45), 0, 0, 1));
        // Waits until the row is the edit, so the removal on the server happens after it.
        assertTrue(TestBackend.waitFor(() -> rows().get(0).getAction() == 1));
        breaks().clear();
        // An edited break-in does not bring back a break the server no longer has.
        assertTrue(refreshed().getBreaks().isEmpty());
    }

    @Test
    public void longPressOnARecordedTimeDeletesItHereAndOnTheServer() {
        // The clock-in exists only on the server, with no Room row, before the long press.
        worker.card().put("time_in", punch(day(8, 0)));
        open(worker.sheetId());
        activity.findViewById(R.id.tv_time_in).performLongClick();
        // The field is cleared on screen at once and ends with "--".
        assertTrue(((TextView) activity.findViewById(R.id.tv_time_in)).getText().toString().endsWith("--"));
        // The Duration overload is used because the upload starts after a delay.
        assertTrue(TestBackend.waitFor(Duration.ofMillis(100), () -> serverTime("time_in") == null));
        assertTrue(TestBackend.waitFor(() -> rows().isEmpty()));
    }

    @Test
    public void breakOutAddedBeforeAKeptBreakInKeepsBoth() {
        worker.card().put("time_in", punch(day(8, 0)));
        // the office removed only the break's start
        breaks().add(new HashMap<>(Map.of("break_in", punch(day(12, 30)))));
        open(worker.sheetId());
        // The new 12:00 break_out joins the kept 12:30 break_in as one break, rather than starting
        // a new one.
        pick(R.id.tv_break_out, 12, 0);
        synced(2);
        assertEquals(day(12, 0), serverTime("break_out").get("time"));
        assertEquals(day(12, 30), serverTime("break_in").get("time"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void strictClockInAndOutTimesAreEnforced() {
        Map<String, Object> strict = (Map<String, Object>) worker.location.get("strict");
        // Clock-in is fixed at 09:00, early clock-in is not allowed, and the grace period is 10
        // minutes.
        strict.put("clock_in", Map.of("enabled", true, "time", "09:00", "allow_early", false, "grace_period", 10));
        strict.put("clock_out", Map.of("enabled", true, "time", "17:00"));
        open(worker.sheetId());

        // 08:30 is 30 minutes early, beyond the 10-minute grace, so a message is shown and nothing
        // is stored.
        pick(R.id.tv_time_in, 8, 30);
        assertEquals(activity.getString(R.string.strict_grace_period_message, "09:00 AM", "09:00 AM"), dialogText());
        assertEquals(0, rows().size());
        // 08:55 is 5 minutes early, within the grace, so it is stored as 09:00 and the user is
        // told so.
        pick(R.id.tv_time_in, 8, 55);
        assertEquals(activity.getString(R.string.strict_clock_in_message, "09:00 AM", "09:00 AM"), dialogText());
        assertEquals(day(9, 0), synced(1).get(0).getTime());
        // 18:00 is after the strict 17:00 clock-out, so 17:00 is stored and uploaded.
        pick(R.id.tv_time_out, 18, 0);
        assertEquals(activity.getString(R.string.strict_clock_out_message, "05:00 PM"), dialogText());
        synced(2);
        assertEquals(day(17, 0), serverTime("time_out").get("time"));
    }

    /** Sets the device's position as its GPS reports it. */
    private static void at(LocationManager locations, double latitude) {
        // Longitude stays 0, so only latitude moves the device away from the fence at 0,0.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        shadowOf(locations).simulateLocation(location);
    }

    @Test
    public void requiredGeofencingStoresATimeOnlyWithinTheRadius() {
        // Both rules are turned on for clock-in only.
        worker.location.put("required_geo_fencing_v2", Map.of("clock_in", true, "clock_out", false));
        worker.location.put("enforce_geo_location_v2", Map.of("clock_in", true, "clock_out", false));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is switched off while permissions are granted, so the first pick fails only
        // because location is disabled.
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(worker.sheetId());
        assertTrue(activity.isRequiredGeoFencing);
        pick(R.id.tv_time_in, 9, 30);
        assertEquals(activity.getString(R.string.location_is_needed), dialogText());
        assertEquals(0, rows().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        boolean toSettings = false;
        // Each call takes the next started activity off the queue. The loop checks all of them,
        // because the settings screen may not be the last one started.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            toSettings |= Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction());
        }
        assertTrue(toSettings);

        // the fence: 100 m around 0,0
        shadowOf(locations).setLocationEnabled(true);
        // At 0.01 degrees of latitude the screen reports 1006 m, outside the 100 m fence, so
        // nothing is stored.
        at(locations, 0.01);
        pick(R.id.tv_time_in, 9, 30);
        assertEquals(activity.getString(R.string.out_side_geo_submit, "100m", "Location " + worker.locationId, "1006meter"), dialogText());
        assertEquals(0, rows().size());
        // Twentieth of that distance, about 50 m by the same measure, which is inside the fence.
        at(locations, 0.0005);
        pick(R.id.tv_time_in, 9, 30);
        // The stored row keeps the position, and the upload sends it as the time's coordinate.
        assertEquals(0.0005, synced(1).get(0).getLatitude(), 0);
        assertEquals(Map.of("latitude", 0.0005, "longitude", 0.0), serverTime("time_in").get("coordinate"));
        // the screen's position updates end with it
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void syncButtonUploadsTheDevicesTimes() {
        // The row is stored before the list opens, so the sync button has a time waiting to
        // upload.
        store("time_out", 777);
        open(null);
        activity.findViewById(R.id.btn_sync).performClick();
        // The confirmation dialog may be shown only after a background check, so the test waits
        // for it.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.waitFor(() -> serverTime("time_out") != null));
        assertEquals(777L, serverTime("time_out").get("time"));
        // The success message replaces the confirmation, so the test polls until the latest dialog
        // shows it.
        assertTrue(TestBackend.waitFor(() -> activity.getString(R.string.time_sheet_successfully_synced).equals(dialogText())));
    }

    @Test
    public void signOffListsManagersAndAsksTheServerOrTakesTheSignature() {
        worker.routes.addManager(worker.locationId, "mgr-1", "Jo", "Dunn");
        open(worker.sheetId());
        activity.findViewById(R.id.btn_sign_off).performClick();
        // Robolectric only records the start, so the manager list is built by hand from the
        // recorded intent. The same is done for the signature screen.
        Intent selection = shadowOf(activity).getNextStartedActivityForResult().intent;
        ManagerSelectionActivity managers = Robolectric.buildActivity(ManagerSelectionActivity.class, selection).setup().get();
        RecyclerView rvManager = managers.findViewById(R.id.rv_manager);
        // The child count is checked as well as the adapter count, because the click needs a
        // laid-out row view.
        assertTrue(TestBackend.waitFor(() -> rvManager.getAdapter().getItemCount() == 1 && rvManager.getChildCount() == 1));
        rvManager.getChildAt(0).performClick();

        Intent signing = shadowOf(managers).getNextStartedActivityForResult().intent;
        assertEquals(worker.card().get("id"), ((TimeCard) signing.getSerializableExtra("time_card")).getId());
        ManagerSignatureActivity signature = Robolectric.buildActivity(ManagerSignatureActivity.class, signing).setup().get();
        // The signature pad is the first child of fl_signature. A down event followed by a move
        // draws one stroke, so the submit has a signature to send.
        View pad = ((ViewGroup) signature.findViewById(R.id.fl_signature)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 40, 0));
        signature.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestBackend.waitFor(signature::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        // Submitting the signature approves the sheet on the server and marks it signed.
        assertEquals("approved", worker.sheet.get("status"));
        assertEquals(true, worker.sheet.get("signed"));

        Intent result = shadowOf(signature).getResultIntent();
        // Results are passed back by hand along the chain: from the signature screen to the
        // manager list, and from the manager list to the timesheet screen.
        shadowOf(managers).receiveResult(signing, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(managers).getResultCode());
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK, result);
        // The dialog names the signer by the initials of Jo Dunn.
        assertEquals(activity.getString(R.string.signed_off_by, "JD"), dialogText());

        // With notify_manager_to_sign, picking a manager sends a sign request to the server
        // instead of opening the signature screen.
        worker.location.put("notify_manager_to_sign", true);
        open(worker.sheetId());
        activity.findViewById(R.id.btn_sign_off).performClick();
        ManagerSelectionActivity asking = Robolectric.buildActivity(ManagerSelectionActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rvAsking = asking.findViewById(R.id.rv_manager);
        assertTrue(TestBackend.waitFor(() -> rvAsking.getChildCount() == 1));
        List<Map<String, Object>> asked = worker.routes.signRequests;
        // Sign requests may already be on record, so only the request added by this click is
        // checked.
        int before = asked.size();
        rvAsking.getChildAt(0).performClick();
        assertTrue(TestBackend.waitFor(() -> asked.size() == before + 1));
        assertEquals(worker.sheetId(), asked.get(before).get("timesheet_id"));
        assertEquals("mgr-1", asked.get(before).get("manager_id"));
        assertTrue(TestBackend.waitFor(() -> dialogText().contains("Jo Dunn")));
    }
}
