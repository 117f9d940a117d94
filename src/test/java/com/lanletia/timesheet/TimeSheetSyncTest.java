/*
 * Tests how times captured on the device move between Room and the server, using
 * TimeSheetViewModel and TimeKeepingService against a TestBackend that serves a
 * TimeSheetPresenterTest.Worker. entry() builds rows whose last argument is the action: 0 on
 * insert, 1 on edit and 2 on delete in these tests. sync() sends a body and deleted list through
 * syncTimeSheets and returns the syncingTimeResponse map. A true key means the server accepted the
 * upload and a false key means it refused it. The last test uploads while offline, then restores
 * the network, so that the service does the upload.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanletia.AppController;
import com.lanletia.TestBackend;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.presenter.request_bodies.BodyCoordinate;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.request_bodies.SyncTimeCardsBody;
import com.lanletia.timesheet.view_model.TimeSheetViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Times captured on the device: kept in Room, uploaded by the sync or later by TimeKeepingService. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetSyncTest {

    private TimeSheetPresenterTest.Worker worker;
    /**
     * Built on the application context, as the screens do, so its writes reach the same Room rows
     * that worker.rows() reads.
     */
    private TimeSheetViewModel viewModel;
    private String cardId;

    @Before
    public void setUp() {
        worker = new TimeSheetPresenterTest.Worker();
        viewModel = new TimeSheetViewModel(AppController.getInstance());
        cardId = (String) worker.card().get("id");
    }

    private TimeSheetEntry entry(String type, long time, int action) {
        // Every row uses the coordinates 1.5 and 2.5, which the first test sends again as its
        // BodyCoordinate.
        return new TimeSheetEntry(worker.sheetId(), cardId, type, 0, TimeSheetPresenterTest.DAY, time, 1.5, 2.5, action);
    }

    private List<TimeSheetEntry> rows() {
        return worker.rows();
    }

    /**
     * Waits until the response LiveData holds a value, then returns that value.
     */
    private HashMap<Boolean, String> sync(List<BodyUpdateTimeCard> times, List<HashMap<String, String>> deleted) {
        SyncTimeCardsBody body = new SyncTimeCardsBody();
        body.setBody(times);
        viewModel.syncTimeSheets(body, deleted);
        assertTrue(TestBackend.waitFor(() -> viewModel.syncingTimeResponse.getValue() != null));
        return viewModel.syncingTimeResponse.getValue();
    }

    private Map<String, Object> serverTime(String type) {
        return worker.serverTime(type);
    }

    @Test
    public void syncUploadsTimesMarksThemSyncedAndRemovesDeletionsOnceSynced() {
        viewModel.insertTimeSheetEntry(entry("time_in", 1000, 0));
        assertTrue(TestBackend.waitFor(() -> rows().size() == 1));
        TimeSheetEntry edited = entry("time_in", 2000, 1);
        // The edit replaces the stored row for the same card and type instead of adding a second
        // row, which the size check confirms.
        viewModel.updateTimeSheetEntry(edited);
        assertTrue(TestBackend.waitFor(() -> rows().get(0).getTime() == 2000));
        assertEquals(1, rows().size());

        BodyUpdateTimeCard time = new BodyUpdateTimeCard(cardId, "time_in", 0, 2000, new BodyCoordinate(1.5, 2.5));
        // Marks the time as an update of an existing time instead of a new one.
        time.setUpdate(true);
        assertTrue(sync(Collections.singletonList(time), new ArrayList<>()).containsKey(true));
        assertEquals(2000L, serverTime("time_in").get("time"));
        assertTrue(TestBackend.waitFor(() -> rows().get(0).getIsSynced() == 1));

        // The delete keeps the row with action 2 and its synced flag of 1. The row stays until the
        // deletion itself is uploaded.
        viewModel.deleteTimeCardEntry(entry("time_in", 0, 2));
        assertTrue(TestBackend.waitFor(() -> rows().get(0).getAction() == 2));
        assertEquals(1, rows().get(0).getIsSynced());
        // Deletions are sent as string maps, so the break index is the string "0".
        HashMap<String, String> deleted = new HashMap<>();
        deleted.put("timecard_id", cardId);
        deleted.put("type", "time_in");
        deleted.put("break_index", "0");
        assertTrue(sync(new ArrayList<>(), Collections.singletonList(deleted)).containsKey(true));
        assertNull(serverTime("time_in"));
        // The row is removed only after the server has dropped the time.
        assertTrue(TestBackend.waitFor(() -> rows().isEmpty()));
    }

    @Test
    public void refusedSyncKeepsTheRowsUnsynced() {
        viewModel.insertTimeSheetEntry(entry("time_out", 5000, 0));
        assertTrue(TestBackend.waitFor(() -> rows().size() == 1));
        // One time names a card that does not exist.
        BodyUpdateTimeCard unknown = new BodyUpdateTimeCard("no-such-card", "time_out", 0, 5000, new BodyCoordinate(0, 0));
        BodyUpdateTimeCard time = new BodyUpdateTimeCard(cardId, "time_out", 0, 5000, new BodyCoordinate(0, 0));
        // The refusal leaves the valid time's row unsynced as well, so the batch is not marked
        // synced piece by piece.
        assertTrue(sync(List.of(time, unknown), new ArrayList<>()).containsKey(false));
        assertEquals(0, rows().get(0).getIsSynced());
    }

    @Test
    public void offlineTimesAreUploadedByTheServiceWhenTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before going offline so the same network can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        TestBackend.goOffline();
        viewModel.insertTimeSheetEntry(entry("time_in", 1000, 0));
        viewModel.insertTimeSheetEntry(entry("break_out", 3000, 0));
        assertTrue(TestBackend.waitFor(() -> rows().size() == 2));

        // Set before the service starts. The last assertion checks that destroying the service
        // sets it back to false.
        AppController.isTimeKeepingServiceRunning = true;
        ServiceController<TimeKeepingService> service = Robolectric.buildService(TimeKeepingService.class).create().startCommand(0, 1);
        // The service runs while offline, so nothing reaches the server yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(serverTime("time_in"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network info alone does not notify anyone, so each registered callback is
        // told that a network is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // The service stops itself once its upload is done.
        assertTrue(TestBackend.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertEquals(1000L, serverTime("time_in").get("time"));
        // The uploaded break_out shows up on the server as the card's first break.
        assertNotNull(((List<?>) worker.card().get("breaks")).get(0));
        assertTrue(TestBackend.waitFor(() -> rows().stream().allMatch(row -> row.getIsSynced() == 1)));
        service.destroy();
        assertFalse(AppController.isTimeKeepingServiceRunning);
    }
}
