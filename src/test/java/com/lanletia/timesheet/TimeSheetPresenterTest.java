/*
 * Robolectric tests that run TimeSheetPresenter and ManagerSelectionPresenter calls against the
 * TimeSheetRoutes of TestBackend's server. Each test gets a fresh Worker, which stores a local
 * user and seeds the server with a user, a location and a "new" sheet holding one card; its
 * helpers read the server's maps and the Room rows back. Listeners are dynamic proxies that queue
 * every callback as its method name plus arguments, and answer() pops the oldest one and checks
 * its name. Tests therefore consume callbacks in arrival order, then assert on the server's maps
 * rather than on the callbacks alone.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.TestBackend;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.models.BulkTimeKeepingNotePerDay;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.ManagerInfo;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.User;
import com.lanletia.standin.TimeSheetRoutes;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.manager_selection.presenter.ManagerSelectionPresenter;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;
import com.lanletia.timesheet.presenter.request_bodies.BodyCoordinate;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.request_bodies.CreateTimeSheetBody;
import com.lanletia.timesheet.presenter.response.TimeSheetAutoGenerateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The TimeSheetPresenter calls no screen makes yet, and manager selection, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetPresenterTest {

    /**
     * Base card time in epoch milliseconds; tests offset it by 86_400_000, one day, to make
     * earlier and later cards.
     */
    static final long DAY = 1_700_000_000_000L;
    /**
     * Incremented once per Worker so emails and location ids stay distinct across tests sharing
     * the JVM and server.
     */
    private static int lastUser;

    /** A stored user with a time record at one user location and a new sheet with one card. */
    static final class Worker {
        final TimeSheetRoutes routes = TimeSheetRoutes.of(TestBackend.server());
        final String email = "worker" + ++lastUser + "@example.com";
        final String id;
        final String locationId = "loc-" + lastUser;
        final Map<String, Object> location;
        final Map<String, Object> sheet;

        /**
         * The local user carries only the email; the server returns the id tests pass to the
         * presenter.
         */
        Worker() {
            User user = new User();
            user.setEmail(email);
            AppController.getInstance().getDBAccess().storeUser(user);
            id = routes.addUser(email, "Ann", "Lee");
            // The false flag adds the worker without managing the location, unlike the later call
            // with true.
            location = routes.addLocation(email, locationId, false);
            // A four-argument sheet carries one card dated DAY; the three-argument form used later
            // makes a sheet with no card.
            sheet = routes.addTimeSheet(email, locationId, "new", DAY);
        }

        String sheetId() {
            return (String) sheet.get("id");
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> card() {
            // Tests treat the first card as the worker's own, so cards added later must not
            // displace it.
            return ((List<Map<String, Object>>) sheet.get("timecards")).get(0);
        }

        /** A time of the card as the server holds it ("break_..." ones: of its first break). */
        @SuppressWarnings("unchecked")
        Map<String, Object> serverTime(String type) {
            // "break_in" would read the first break's break_in map, while "time_in" reads the
            // card's own time_in.
            Map<String, Object> card = card();
            return (Map<String, Object>) (type.startsWith("break")
                    ? ((List<Map<String, Object>>) card.get("breaks")).get(0).get(type) : card.get(type));
        }

        /** The stored times of the card (Room is read off the main thread). */
        List<TimeSheetEntry> rows() {
            Object cardId = card().get("id");
            try {
                List<TimeSheetEntry> rows = new ArrayList<>();
                // The query runs on RoomDb's write executor and get() blocks until it ends; rows
                // are filtered to this card, and any failure becomes an AssertionError.
                for (TimeSheetEntry row : RoomDb.databaseWriteExecutor.submit(
                        () -> RoomDb.getDatabase(AppController.getInstance()).timeSheetEntriesDao().getEntries()).get()) {
                    if (cardId.equals(row.getTimeCardId())) rows.add(row);
                }
                return rows;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Queue of recorded callbacks shared by every proxy listener in one test; answer() removes
     * from its front.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private Worker worker;
    private TimeSheetPresenter presenter;

    @Before
    public void setUp() {
        worker = new Worker();
        presenter = new TimeSheetPresenter(AppController.getInstance());
    }

    /** A listener of any type that records each callback as {method name, arguments...}. */
    private <T> T listener(Class<T> type) {
        // The handler returns null, which suits void callback methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> answer = new ArrayList<>(Collections.singletonList(method.getName()));
            // args is null for callbacks with no parameters, leaving just the method name.
            if (args != null) Collections.addAll(answer, args);
            answers.add(answer.toArray());
            return null;
        }));
    }

    /** Waits for the next callback, checks its name and returns its first argument. */
    private Object answer(String method) {
        assertTrue(TestBackend.waitFor(() -> !answers.isEmpty()));
        Object[] answer = answers.remove(0);
        assertEquals(method, answer[0]);
        // Callbacks without arguments yield null, so callers can ignore the result.
        return answer.length > 1 ? answer[1] : null;
    }

    @Test
    public void timeCardCallsChangeTheServersSheets() {
        String cardId = (String) worker.card().get("id");
        presenter.createTimeSheet(new CreateTimeSheetBody(worker.id, worker.locationId, DAY),
                listener(TimeSheetPresenter.OnCreateTimeSheetListener.class));
        // The created sheet's id is read through Gson, so the test does not depend on the response
        // model's accessors.
        String created = new Gson().toJsonTree(answer("onSuccessCreateTimeSheet")).getAsJsonObject().get("id").getAsString();
        assertEquals("new", worker.routes.timeSheet(created).get("status"));

        // Adds a card one day after DAY; the callback returns the sheet id, and the server now
        // holds two cards.
        presenter.addTimeCardPresenter(created, DAY + 86_400_000L, listener(TimeSheetPresenter.OnAddTimeCardListener.class));
        assertEquals(created, answer("onSuccessAddTimeCard"));
        assertEquals(2, ((List<?>) worker.routes.timeSheet(created).get("timecards")).size());

        // Sets the card's time_in to DAY + 1000 with a coordinate; the server keeps the value
        // under time_in.time.
        presenter.updateTimeCardPresenter(new BodyUpdateTimeCard(cardId, "time_in", 0, DAY + 1000, new BodyCoordinate(1, 2)),
                listener(TimeSheetPresenter.OnUpdateTimeCardListener.class));
        answer("onSuccessUpdateTimeCard");
        assertEquals(DAY + 1000, ((Map<?, ?>) worker.card().get("time_in")).get("time"));

        presenter.deleteTimePresenter(cardId, "time_in", 0, listener(TimeSheetPresenter.OnDeleteTimeCardListener.class));
        answer("onSuccessDeletingTimeCard");
        assertNull(worker.card().get("time_in"));

        // Removing the whole card reuses the listener type used for removing a single time.
        presenter.deleteTimeCardPresenter(cardId, listener(TimeSheetPresenter.OnDeleteTimeCardListener.class));
        answer("onSuccessDeletingTimeCard");
        assertNull(worker.routes.timeCard(cardId));
        // the server refuses a time of a card it no longer has
        presenter.deleteTimePresenter(cardId, "time_out", 0, listener(TimeSheetPresenter.OnDeleteTimeCardListener.class));
        assertEquals(AppController.getInstance().getString(R.string.something_went_wrong), answer("onFailedDeletingTimeCard"));

        presenter.deleteTimeSheetPresenter(created, listener(TimeSheetPresenter.OnDeleteTimeSheetListener.class));
        answer("onSuccessDeletingTimeSheet");
        assertNull(worker.routes.timeSheet(created));

        presenter.deleteTimeSheetPresenter(created, listener(TimeSheetPresenter.OnDeleteTimeSheetListener.class));
        // Deleting an already removed sheet must fail with the generic message.
        assertEquals(AppController.getInstance().getString(R.string.something_went_wrong), answer("onFailedDeletingTimeSheet"));
    }

    @Test
    public void sheetsComeEarliestCardFirstThoseWithoutCardsLastEachOnce() {
        // An undated sheet has no cards, so it must sort last; earlier has a card one day before
        // the worker's.
        String undated = (String) worker.routes.addTimeSheet(worker.email, worker.locationId, "new").get("id");
        String earlier = (String) worker.routes.addTimeSheet(worker.email, worker.locationId, "new", DAY - 86_400_000L).get("id");
        // the worker also manages the location
        worker.routes.addLocation(worker.email, worker.locationId, true);
        presenter.getTimeSheetCompanyLocation(listener(TimeSheetPresenter.OnGetTimeRecordListener.class));
        // The time record from the first callback is the input to the sheets call.
        presenter.getTimeSheets((TimeSheet) answer("onSuccessGetTimeRecord"), listener(TimeSheetPresenter.OnGetTimeSheetsListener.class));
        List<String> ids = new ArrayList<>();
        for (Object sheet : (List<?>) answer("onSuccessGetTimeSheets")) ids.add(((GetTimeSheetData) sheet).getId());
        // Order runs earlier card, then DAY, then cardless, with no duplicates.
        assertEquals(List.of(earlier, worker.sheetId(), undated), ids);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void submissionNotesAndAutoGenerationReachTheServer() throws Exception {
        // Expired so the upload must refresh the app token before it can succeed.
        TestBackend.server().expireToken("app");
        // Three bytes suffice, since the upload only needs a file at this path.
        File signature = File.createTempFile("signature", ".png");
        Files.write(signature.toPath(), new byte[]{1, 2, 3});
        presenter.submitTimeSheetPresenter("all good", worker.locationId, worker.id, worker.sheetId(), signature.getPath(),
                "approved", "m-1", listener(TimeSheetPresenter.OnSubmitTimeSheetListener.class));
        answer("onSuccessSubmit");
        // The server takes status, signed and comment from the submitted values.
        assertEquals("approved", worker.sheet.get("status"));
        assertEquals(true, worker.sheet.get("signed"));
        assertEquals("all good", worker.sheet.get("comment"));

        HashMap<String, String> comment = new HashMap<>();
        comment.put("timesheet_id", worker.sheetId());
        comment.put("comment", "late bus");
        presenter.writeCommentPresenter(comment, listener(TimeSheetPresenter.OnWriteCommentListener.class));
        answer("onSuccessWriteComment");
        assertTrue(worker.routes.comments.contains(comment));

        String cardId = (String) worker.card().get("id");
        // The per-day note reaches the listener through the comment callback type and lands on the
        // card's note field.
        presenter.bulkNotePerDayPresenter(Collections.singletonList(new BulkTimeKeepingNotePerDay(cardId, "sick")),
                listener(TimeSheetPresenter.OnWriteCommentListener.class));
        answer("onSuccessWriteComment");
        assertEquals("sick", worker.card().get("note"));

        HashMap<String, String> managerLocation = new HashMap<>();
        managerLocation.put("location_id", worker.locationId);
        // This call takes no listener, so the test polls the server's list instead.
        presenter.updateManagerLocation(managerLocation);
        assertTrue(TestBackend.waitFor(() -> worker.routes.managerLocations.contains(managerLocation)));

        List<String> locations = Collections.singletonList(worker.locationId);
        presenter.timeSheetAutoGeneratePresenter(locations, worker.id, listener(TimeSheetPresenter.TimeSheetAutoGenerateListener.class));
        // Without strict_work_week set to "auto" the server refuses and names the location.
        assertEquals("Location " + worker.locationId + " does not generate time sheets", answer("onFailedTimeSheetAutoGenerate"));

        ((Map<String, Object>) worker.location.get("strict")).put("strict_work_week", Collections.singletonMap("enabled", "auto"));
        // Before generation the checker reports no sheet; after generating one, the same check
        // reports one.
        presenter.timeSheetAutoGenerateCheckerPresenter(worker.id, locations, listener(TimeSheetPresenter.TimeSheetAutoGenerateCheckerListener.class));
        assertFalse(((List<TimeSheetAutoGenerateChecker>) answer("onSuccessTimeSheetAutoGenerateChecker")).get(0).hasTimeSheet());
        presenter.timeSheetAutoGeneratePresenter(locations, worker.id, listener(TimeSheetPresenter.TimeSheetAutoGenerateListener.class));
        assertEquals("1 time sheet(s) generated", answer("onSuccessTimeSheetAutoGenerate"));
        presenter.timeSheetAutoGenerateCheckerPresenter(worker.id, locations, listener(TimeSheetPresenter.TimeSheetAutoGenerateCheckerListener.class));
        assertTrue(((List<TimeSheetAutoGenerateChecker>) answer("onSuccessTimeSheetAutoGenerateChecker")).get(0).hasTimeSheet());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void managerSelectionListsTheLocationsManagersAndAsksOnlyThem() {
        // Only the manager at the worker's location may be listed; the other is at a different
        // location.
        worker.routes.addManager(worker.locationId, "m-1", "Mia", "Cole");
        worker.routes.addManager("elsewhere", "m-2", "Max", "Roe");
        HashMap<String, String> params = new HashMap<>();
        params.put("location_id", worker.locationId);
        presenter.getManagers(params, listener(TimeSheetPresenter.ManagersInfoListener.class));
        List<ManagerInfo> managers = (List<ManagerInfo>) answer("onSuccessGetManagers");
        assertEquals(1, managers.size());
        // Initials come from the first and last name's first letters.
        assertEquals("MC", managers.get(0).getInitials());

        HashMap<String, Object> request = new HashMap<>();
        request.put("manager_id", "m-1");
        request.put("timecard_id", worker.card().get("id"));
        request.put("timesheet_id", worker.sheetId());
        request.put("signature_type", "time_out");
        new ManagerSelectionPresenter(AppController.getInstance()).selectManager(request,
                listener(ManagerSelectionPresenter.SelectManagerListener.class));
        // The success message names the chosen manager, and the server recorded the sign request
        // with its signature_type.
        assertEquals("We asked Mia Cole to sign your time card.", answer("onSuccessSelectManager"));
        assertEquals("time_out", worker.routes.signRequests.get(worker.routes.signRequests.size() - 1).get("signature_type"));

        // A manager from another location must be refused.
        request.put("manager_id", "m-2");
        new ManagerSelectionPresenter(AppController.getInstance()).selectManager(request,
                listener(ManagerSelectionPresenter.SelectManagerListener.class));
        answer("onFailedSelectManager");
    }
}
