/*
 * Robolectric tests for the shift screens hosted by ShiftHostActivity: sign-up, the dashboard and
 * its tabs, available shifts, job offers, my shifts, history, token refresh and pushes. Each test
 * first records accounts, shifts, offers and assignments on the shared server through ShiftRoutes.
 * It then opens the host with extras through open, finds list pages with current and page, and
 * waits with await for rows before clicking and asserting. Static state is reset for each test:
 * setUp clears the routes, drops ShiftsBaseFragment.instance and installs a
 * MainActivityV4.instance whose offer listener records answers in offerAnswers. closeShiftScreen
 * destroys the previous host, so only one is alive. Detail screens started for a result are built
 * by hand, and their result is forwarded to the host with receiveResult.
 */
package com.lanletia.fragments.rapid_deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.TestBackend;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.rapid_deployment.available_shifts.ShiftsBaseFragment;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.standin.ShiftRoutes;
import com.lanletia.standin.StandInServer;
import com.lanletia.standin.TimeSheetRoutes;
import com.lanletia.timesheet.TimeSheetActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShiftScreensTest {
    /** The preference key of the shift service's token. */
    public static final String TOKEN = "com.lanletia.dreamteam_staff_up_app_rapid_deployment_token";
    /**
     * Preference key of the shift account's user id; userId reads it, and the token test
     * overwrites it.
     */
    public static final String USER_ID = "com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id";
    private final StandInServer server = TestBackend.server();
    /**
     * Shift data on the shared server, cleared in setUp. Tests add shifts, offers, assignments and
     * verified emails here and read interests back.
     */
    private final ShiftRoutes routes = ShiftRoutes.of(server);
    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance(app);
    /**
     * Codes passed to the offer listener of MainActivityV4.instance, in order; an accept followed
     * by a decline records 1 then 2.
     */
    private final List<Integer> offerAnswers = new ArrayList<>();
    /**
     * Controller of the open host, kept so it can be destroyed before the next open and after the
     * test; recreate also goes through it.
     */
    private ActivityController<ShiftHostActivity> shown;

    @Before
    public void setUp() {
        routes.clear();
        // Clearing the static left by an earlier test makes waits on ShiftsBaseFragment.instance
        // see only this test's fragment.
        ShiftsBaseFragment.instance = null;
        // Built without setup, so the activity gets no lifecycle calls; it only receives the offer
        // answers.
        MainActivityV4.instance = Robolectric.buildActivity(MainActivityV4.class).get();
        MainActivityV4.instance.acceptOnDemandJobOfferListener = offerAnswers::add;
    }

    /** Idles the main looper, moving its clock, until the condition holds (15 s at most). */
    private static boolean await(BooleanSupplier condition) {
        return TestBackend.waitFor(Duration.ofMillis(200), condition);
    }

    /** A verified shift account for the email, signed up as the sign-up page does. */
    public static Profile signUp(String email) {
        // The email must be verified on the server before the account can be created.
        ShiftRoutes.of(TestBackend.server()).verify(email);
        // A one-element array lets the callback set the result from inside the anonymous class.
        Profile[] profile = new Profile[1];
        // The failure callbacks do nothing, so a failed sign-up surfaces as the wait below timing
        // out and its assertTrue failing.
        new ProfilePresenter(RuntimeEnvironment.getApplication()).createAccount(email, new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile account) {
                profile[0] = account;
            }

            @Override
            public void onFailedGetAccountInfo(String msg) {
            }

            @Override
            public void onSessionExpired() {
            }
        });
        assertTrue(await(() -> profile[0] != null));
        return profile[0];
    }

    private String userId() {
        return prefs.getString(USER_ID);
    }

    private static String day(int fromToday) {
        // ISO date of today plus the offset; day(-3) is the date three days ago.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    private String addShift(String title, int start, int end) {
        // Adds a shift from day start to day end with the last flag false (the daily test passes
        // true) and returns the id the server gave it.
        return (String) routes.addShift(title, day(start), day(end), false).get("id");
    }

    /**
     * Opens the shift screen, closing the one open before: its pages use ShiftHostActivity.instance,
     * so its late replies would act on the new one (the app never has two open).
     */
    private ShiftHostActivity open(Intent extras) {
        closeShiftScreen();
        Intent intent = new Intent(app, ShiftHostActivity.class).putExtras(extras);
        // setup() runs create, start and resume, and the new controller replaces the one just
        // closed.
        shown = Robolectric.buildActivity(ShiftHostActivity.class, intent).setup();
        return shown.get();
    }

    @After
    public void closeShiftScreen() {
        // Null before the first open in a test, so there is then nothing to destroy.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
    }

    private ShiftHostActivity openDashboard(Profile profile, boolean fromOffer) {
        // assign_shift true opens the host as if from a job offer, which the dashboard test
        // expects to select the offers tab.
        return open(new Intent().putExtra("profile", profile).putExtra("assign_shift", fromOffer));
    }

    private static Fragment current(ShiftHostActivity host) {
        // The fragment the host's nav host shows now, such as ShiftDashboard or the history page.
        return host.getSupportFragmentManager().findFragmentById(R.id.nav_host_shift).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The fragment of a ViewPager2 page (FragmentStateAdapter tags them "f" + position). */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Fragment parent, int position) {
        // A null parent gives null, so await can poll before ShiftsBaseFragment.instance is set.
        return parent == null ? null : (T) parent.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    private static <T extends View> T view(Fragment fragment, int id) {
        // requireView throws if the fragment has no view.
        return fragment.requireView().findViewById(id);
    }

    private static int selectedTab(Fragment fragment) {
        return ((TabLayout) view(fragment, R.id.tab_layout)).getSelectedTabPosition();
    }

    private static View row(RecyclerView list, int position) {
        // Null for a position not laid out, which lets await poll until the row appears.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The title of a row of a shift list (available shifts, or the other lists' item_shift). */
    private static String title(RecyclerView list, int position) {
        View row = row(list, position);
        // Available-shift rows hold tv_title and the other lists hold tv_shift_title; whichever
        // the row contains is read.
        TextView title = row == null ? null : row.findViewById(R.id.tv_title) != null ? row.findViewById(R.id.tv_title) : row.findViewById(R.id.tv_shift_title);
        return title == null ? null : title.getText().toString();
    }

    private static int count(RecyclerView list) {
        // Counts adapter items, which include a loading row while the next page loads.
        return list.getAdapter().getItemCount();
    }

    /**
     * Switches a shift list to day view, which first lists today's one shift (as the picker shows
     * today), and picks a day once the switch's own reload has landed.
     */
    private static void viewDay(Fragment shifts, RecyclerView list, String today, int fromToday) {
        // no earlier load (a page, a sort) may land after the switch's own
        assertTrue(await(() -> TestBackend.server().isIdle()));
        // The button switches to day view and starts a reload; the wait needs the progress bar
        // gone and today's single shift listed.
        view(shifts, R.id.btn_view_by).performClick();
        assertTrue(await(() -> view(shifts, R.id.progress_bar).getVisibility() == View.GONE
                && count(list) == 1 && today.equals(title(list, 0))));
        ((HorizontalPicker) view(shifts, R.id.date_picker)).setDate(new DateTime().plusDays(fromToday));
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an androidx AlertDialog or
     * the cast fails.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void push(String type) {
        // Delivers a push straight to the messaging service, with the type also used as the title.
        Robolectric.setupService(LanleTiaMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("type", type).addData("title", type).build());
    }

    @Test
    public void signUpGetsTheShiftAccountAndOpensTheDashboard() {
        // Only a verified email can sign up; with no extras, the host starts on email
        // verification.
        routes.verify("new@user.test");
        ShiftHostActivity host = open(new Intent());
        NavController nav = NavHostFragment.findNavController(host.getSupportFragmentManager().findFragmentById(R.id.nav_host_shift));
        assertEquals(R.id.email_verification_fragment, nav.getCurrentDestination().getId());

        ((EditText) host.findViewById(R.id.et_email)).setText("new@user.test");
        // Sign-up ends with the dashboard shown and its first page created.
        host.findViewById(R.id.btn_sign_up).performClick();

        assertTrue(await(() -> page(ShiftsBaseFragment.instance, 0) != null));
        assertEquals(R.id.shift_dashboard, nav.getCurrentDestination().getId());
        assertTrue(host.profile.isAccountVerified());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_shift_profile).getVisibility());
        // Both the token and the user id are saved in preferences.
        assertTrue(prefs.getString(TOKEN) != null && userId() != null);
        // After recreate, ShiftsBaseFragment.instance must point at a fragment of the new activity
        // that has its first page.
        shown.recreate();
        assertTrue(await(() -> ShiftsBaseFragment.instance.getActivity() == shown.get() && page(ShiftsBaseFragment.instance, 0) != null));

        // A host opened with the profile extras shows the account: its email, "healthcare" and the
        // verified state.
        TextView profilePage = open(new Intent().putExtra("user_profile", "").putExtra("is_profile_page", true)).findViewById(R.id.tv_shift_profile);
        assertTrue(await(() -> profilePage.getText().toString().contains("new@user.test\nhealthcare\nVerified account")));
    }

    @Test
    public void dashboardOpensTheOffersWithTheirBadgeUnlessAShiftIsCurrent() {
        Profile profile = signUp("tabs@user.test");
        routes.offer(userId(), addShift("Offer", 1, 1));
        // Only the future offer counts; the one that ended two days ago is left out of the badge.
        routes.offer(userId(), addShift("Ended offer", -3, -2));

        ShiftHostActivity host = openDashboard(profile, false);
        // With no current shift, the dashboard selects the offers tab, index 1, in both tab
        // layouts.
        assertTrue(await(() -> ShiftsBaseFragment.instance != null && selectedTab(ShiftsBaseFragment.instance) == 1));
        assertEquals(1, selectedTab(current(host)));
        TabLayout offerTabs = view(ShiftsBaseFragment.instance, R.id.tab_layout);
        assertEquals(1, offerTabs.getTabAt(1).getBadge().getNumber());

        // A shift running from today to two days ahead is current, so the dashboard opens on tab 0
        // even though one offer is still counted.
        routes.assign(userId(), addShift("Current", 0, 2));
        ShiftHostActivity withShift = openDashboard(profile, false);
        assertTrue(await(() -> withShift.shiftOfferCount == 1));
        assertEquals(0, selectedTab(current(withShift)));

        // Opened from an offer, the host goes to the offers tab and clears hasJobOffer.
        ShiftHostActivity fromOffer = openDashboard(profile, true);
        assertTrue(await(() -> selectedTab(current(fromOffer)) == 1));
        assertFalse(fromOffer.hasJobOffer);
    }

    @Test
    public void availableShiftsPageSortFilterByDayAndTakeInterest() {
        Profile profile = signUp("open@user.test");
        List<String> ids = new ArrayList<>();
        // Eleven shifts, one per day from today to ten days ahead, one more than the first page
        // holds.
        for (int i = 0; i <= 10; i++) {
            ids.add(addShift("Shift " + i, i, i));
        }
        openDashboard(profile, false);
        assertTrue(await(() -> page(ShiftsBaseFragment.instance, 0) != null));
        Fragment available = page(ShiftsBaseFragment.instance, 0);
        RecyclerView list = view(available, R.id.rv_available_shift);
        // The first page lists later shifts first, from "Shift 10" down to "Shift 1": ten rows,
        // while the total says 11.
        assertTrue(await(() -> "Shift 10".equals(title(list, 0))));
        assertEquals(10, count(list));
        assertEquals("11 available shifts", ((TextView) view(available, R.id.tv_total_job)).getText().toString());
        // a push reloads the list; scrolling before the reply lands (the server is held) keeps it whole
        synchronized (server) {
            // The server's monitor is held inside this block, so the reload reply cannot land
            // until the push, its posted work and the scroll are done.
            push("show_ondemand");
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollBy(0, 3000);
        }
        // Once the reply lands, the list again holds the ten rows of page one.
        assertTrue(await(() -> count(list) == 10));
        list.scrollToPosition(0);

        // Scrolling far down asks for page 2, which brings the eleventh shift.
        list.smoothScrollBy(0, 100000);
        assertTrue(await(() -> count(list) == 11));
        // the loading row counts too, so wait for page 2's shift itself
        list.scrollToPosition(10);
        assertTrue(await(() -> "Shift 0".equals(title(list, 10))));

        // Sorting the other way puts the earliest shift first.
        view(available, R.id.btn_sort_by).performClick();
        assertTrue(await(() -> "Shift 0".equals(title(list, 0))));

        // Today shows "Shift 0"; picking three days ahead leaves only "Shift 3".
        viewDay(available, list, "Shift 0", 3);
        assertTrue(await(() -> count(list) == 1 && "Shift 3".equals(title(list, 0))));
        String third = ids.get(3);

        // Interest is confirmed in a dialog; the server then records it, and the row shows
        // card_interested.
        row(list, 0).findViewById(R.id.btn_interested).performClick();
        confirmDialog();
        assertTrue(await(() -> routes.interestOf(userId(), third) != null && row(list, 0).findViewById(R.id.card_interested).getVisibility() == View.VISIBLE));

        // Tapping the card and confirming withdraws the interest from the server.
        row(list, 0).findViewById(R.id.card_interested).performClick();
        confirmDialog();
        assertTrue(await(() -> routes.interestOf(userId(), third) == null));
    }

    @Test
    public void dailyShiftsSkipFullDaysAndTakeInterestByDate() {
        Profile profile = signUp("daily@user.test");
        // A daily shift over three days, with day 1 assigned to another user; the list is expected
        // to show two rows.
        String daily = (String) routes.addShift("Daily", day(0), day(2), true).get("id");
        routes.assign("another user", daily, day(1));
        ShiftHostActivity host = openDashboard(profile, false);
        assertTrue(await(() -> page(ShiftsBaseFragment.instance, 0) != null));
        Fragment available = page(ShiftsBaseFragment.instance, 0);
        RecyclerView list = view(available, R.id.rv_available_shift);
        assertTrue(await(() -> count(list) == 2));

        // Picking day 2 and taking interest records exactly that date under "dates".
        viewDay(available, list, "Daily", 2);
        assertTrue(await(() -> count(list) == 1 && row(list, 0) != null));
        row(list, 0).findViewById(R.id.btn_interested).performClick();
        confirmDialog();
        assertTrue(await(() -> row(list, 0).findViewById(R.id.card_interested).getVisibility() == View.VISIBLE));
        assertEquals(Arrays.asList(day(2)), routes.interestOf(userId(), daily).get("dates"));

        // an interest that comes without its dates still lists and opens
        routes.interestOf(userId(), daily).remove("dates");
        // After the reload, the row is expected to show btn_interested again, and its detail must
        // label the button as interested.
        push("show_ondemand");
        assertTrue(await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btn_interested).getVisibility() == View.VISIBLE));
        row(list, 0).findViewById(R.id.btn_view_details).performClick();
        // The detail was started for a result, so it is built from that intent by hand.
        ShiftDetailActivity detail = Robolectric.buildActivity(ShiftDetailActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(app.getString(R.string.i_m_interested), ((TextView) detail.findViewById(R.id.btn_im_interested)).getText().toString());
    }

    @Test
    public void jobOffersAreAcceptedFromTheListAndDeclinedFromTheDetail() {
        Profile profile = signUp("offers@user.test");
        // Offers for tomorrow and the day after; the list puts the later one, "Second", first.
        routes.offer(userId(), addShift("First", 1, 1));
        routes.offer(userId(), addShift("Second", 2, 2));
        ShiftHostActivity host = openDashboard(profile, true);
        assertTrue(await(() -> page(ShiftsBaseFragment.instance, 1) != null));
        RecyclerView list = view(page(ShiftsBaseFragment.instance, 1), R.id.rv_job_offers);
        assertTrue(await(() -> "Second".equals(title(list, 0))));

        // Accepting from the list and confirming removes that row, leaving "First".
        row(list, 0).findViewById(R.id.btn_shift_action).performClick();
        confirmDialog();
        assertTrue(await(() -> count(list) == 1 && "First".equals(title(list, 0))));

        row(list, 0).performClick();
        // Robolectric does not run a started activity, so the detail is built from its intent and
        // its result is handed back with receiveResult.
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;
        ShiftDetailActivity detailScreen = Robolectric.buildActivity(ShiftDetailActivity.class, detail).setup().get();
        detailScreen.findViewById(R.id.btn_decline).performClick();
        assertTrue(await(detailScreen::isFinishing));
        shadowOf(host).receiveResult(detail, shadowOf(detailScreen).getResultCode(), shadowOf(detailScreen).getResultIntent());

        assertTrue(await(() -> count(list) == 0));
        // The offer listener saw an accept (1) then a decline (2), and the host set RESULT_OK.
        assertEquals(Arrays.asList(1, 2), offerAnswers);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
    }

    @Test
    public void anOfferOpenedFromItsPushIsAnsweredAndItsOwnRowRemoved() {
        signUp("notified@user.test");
        String notified = addShift("Notified", 1, 1);
        routes.offer(userId(), notified);
        routes.offer(userId(), addShift("Ended", -5, -4));
        routes.offer(userId(), addShift("Ended too", -3, -2));
        // as the push opens it: the stored account is loaded, not signed up again
        ShiftHostActivity host = open(new Intent().putExtra("assign_shift", true).putExtra("shift_id", notified));

        // The host opens the offer named by shift_id for a result without any tap; neither ended
        // offer may be the one chosen.
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("Notified", ((Shift) detail.getSerializableExtra("shift")).getTitle());
        ShiftDetailActivity detailScreen = Robolectric.buildActivity(ShiftDetailActivity.class, detail).setup().get();
        detailScreen.findViewById(R.id.btn_accept).performClick();
        assertTrue(await(detailScreen::isFinishing));
        shadowOf(host).receiveResult(detail, shadowOf(detailScreen).getResultCode(), shadowOf(detailScreen).getResultIntent());

        // Accepting clears the only live offer, so the offers list is empty.
        assertEquals(0, count(view(page(ShiftsBaseFragment.instance, 1), R.id.rv_job_offers)));
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
    }

    @Test
    public void anOfferWhoseSlotsAreFilledIsDroppedAfterItsMessage() {
        Profile profile = signUp("late@user.test");
        String taken = addShift("Taken", 1, 1);
        // The shift is assigned to another user before the offer, so accepting it is expected to
        // bring back the server's message.
        routes.assign("another user", taken);
        routes.offer(userId(), taken);
        ShiftHostActivity host = openDashboard(profile, true);
        assertTrue(await(() -> page(ShiftsBaseFragment.instance, 1) != null));
        RecyclerView list = view(page(ShiftsBaseFragment.instance, 1), R.id.rv_job_offers);
        assertTrue(await(() -> row(list, 0) != null));

        row(list, 0).findViewById(R.id.btn_shift_action).performClick();
        confirmDialog();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "All slots of this shift are filled".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        // Dismissing that message drops the row, and the host's offer count falls to zero.
        confirmDialog();
        assertTrue(await(() -> count(list) == 0));
        assertEquals(0, host.shiftOfferCount);
    }

    @Test
    public void myShiftsAndHistoryListFilterAndOpenTheTimeSheet() {
        Profile profile = signUp("mine@user.test");
        User user = new User();
        user.setEmail("mine@user.test");
        // The time sheet needs a local user with this email and a matching time-sheet user on the
        // server.
        AppController.getInstance().getDBAccess().storeUser(user);
        TimeSheetRoutes.of(server).addUser("mine@user.test", "Mi", "Ne");
        // Now (today to two days ahead) and Later (five days ahead) are upcoming, while Past ended
        // three days ago and belongs in history; only Now and Past carry time-sheet ids.
        routes.assign(userId(), addShift("Now", 0, 2)).put("timesheetId", "T-1");
        routes.assign(userId(), addShift("Later", 5, 5));
        routes.assign(userId(), addShift("Past", -4, -3)).put("timesheetId", "T-2");
        ShiftHostActivity host = openDashboard(profile, false);
        assertTrue(await(() -> page(current(host), 0) != null));
        Fragment myShifts = page(current(host), 0);
        RecyclerView list = view(myShifts, R.id.rv_my_shift);
        // My shifts lists the two upcoming shifts only.
        assertTrue(await(() -> count(list) == 2 && title(list, 0) != null));
        assertEquals("2 shifts", ((TextView) view(myShifts, R.id.tv_total_job)).getText().toString());

        // Tomorrow falls inside Now's span, so Now alone stays listed.
        viewDay(myShifts, list, "Now", 1);
        assertTrue(await(() -> count(list) == 1 && "Now".equals(title(list, 0))));

        row(list, 0).performClick();
        // The detail is started with startActivity, not for a result as the offer and interest
        // details are.
        ShiftDetailActivity detail = Robolectric.buildActivity(ShiftDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The time-sheet button passes the shift's timesheetId on as "time_sheet_id".
        detail.findViewById(R.id.btn_time_sheet).performClick();
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent timeSheet = shadowOf(detail).getNextStartedActivity();
        assertEquals(TimeSheetActivity.class.getName(), timeSheet.getComponent().getClassName());
        assertEquals("T-1", timeSheet.getStringExtra("time_sheet_id"));

        // History lists only the ended shift; a row tap opens its detail, and its action button
        // opens its time sheet.
        host.findViewById(R.id.btn_shift_history).performClick();
        assertTrue(await(() -> current(host).getView() != null && current(host).getView().findViewById(R.id.rv_shift_history) != null));
        RecyclerView history = view(current(host), R.id.rv_shift_history);
        assertTrue(await(() -> "Past".equals(title(history, 0))));
        assertEquals(1, count(history));
        row(history, 0).performClick();
        assertEquals("Past", ((Shift) shadowOf(host).getNextStartedActivity().getSerializableExtra("shift")).getTitle());
        row(history, 0).findViewById(R.id.btn_shift_action).performClick();
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivity() != null));
        assertEquals("T-2", shadowOf(host).getNextStartedActivity().getStringExtra("time_sheet_id"));

        // Back from history returns to ShiftDashboard without finishing the host.
        host.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(await(() -> current(host) instanceof ShiftDashboard));
        assertFalse(host.isFinishing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRepeated() {
        signUp("expired@user.test");
        String oldToken = prefs.getString(TOKEN);
        String[] outcome = new String[1];
        ShiftPresenter.AssignedShiftListener listener = new ShiftPresenter.AssignedShiftListener() {
            @Override
            public void onSuccessGetAssignedShift(List<Shift> shiftList) {
                outcome[0] = "listed";
            }

            @Override
            public void onFailedGetAssignedShift(String failedMsg) {
                outcome[0] = failedMsg;
            }
        };
        // With the server-side token expired, the call is expected to refresh the token and repeat
        // itself: it lists, and a new token is saved.
        server.expireToken("shift:" + userId());
        new ShiftPresenter(app).getAssignedShift(null, listener);
        assertTrue(await(() -> outcome[0] != null));
        assertEquals("listed", outcome[0]);
        assertNotEquals(oldToken, prefs.getString(TOKEN));

        outcome[0] = null;
        server.expireToken("shift:" + userId());
        // With the stored user id replaced by "nobody", the refresh fails, and its message reaches
        // onFailedGetAssignedShift.
        prefs.save(USER_ID, "nobody");
        new ShiftPresenter(app).getAssignedShift(null, listener);
        assertTrue(await(() -> outcome[0] != null));
        assertEquals("User not found", outcome[0]);
    }

    @Test
    public void pushesRefreshTheShiftLists() {
        Profile profile = signUp("push@user.test");
        ShiftHostActivity host = openDashboard(profile, false);
        assertTrue(await(() -> page(ShiftsBaseFragment.instance, 0) != null && page(current(host), 0) != null));
        RecyclerView available = view(page(ShiftsBaseFragment.instance, 0), R.id.rv_available_shift);
        RecyclerView mine = view(page(current(host), 0), R.id.rv_my_shift);
        // the first loads land before the shift is added, or they would list it too
        assertTrue(await(() -> view(page(ShiftsBaseFragment.instance, 0), R.id.progress_bar).getVisibility() == View.GONE
                && view(page(current(host), 0), R.id.progress_bar).getVisibility() == View.GONE));

        // Fresh is added only after the first loads, and the show_ondemand push makes the
        // available list show it.
        String shift = addShift("Fresh", 1, 1);
        push("show_ondemand");
        assertTrue(await(() -> count(available) == 1));
        // The detail is started for a result but left unanswered while the lists change.
        row(available, 0).findViewById(R.id.btn_view_details).performClick();
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;

        // the lists reload while the detail is open, whose answer then concerns a shift no longer listed
        addShift("Other", 2, 2);
        // Assigning Fresh to the user and pushing assign_shift moves it to my shifts and leaves
        // "Other" first among the available shifts.
        routes.assign(userId(), shift);
        push("assign_shift");
        assertTrue(await(() -> count(mine) == 1 && "Other".equals(title(available, 0))));
        // The late answer names position 0 and an interest; the row now at position 0 is "Other",
        // whose interested card must stay hidden.
        shadowOf(host).receiveResult(detail, Activity.RESULT_OK,
                new Intent(detail).putExtra("position", 0).putExtra("is_interest", true));
        assertTrue(await(() -> row(available, 0) != null));
        assertEquals(View.GONE, row(available, 0).findViewById(R.id.card_interested).getVisibility());
    }
}
