/*
 * Exercises the dashboard of MainActivityV4 against the local server. Each test fills the server's
 * DashboardRoutes, CoreRoutes config, TimeSheetRoutes or ShiftRoutes data, may store a returning
 * user, then launches and polls views until the expected state appears. Navigation, started
 * activities and preferences are read through Robolectric shadows and PreferenceHelper. The
 * conversation helpers and the strip-row lookup come from NotificationsScreensTest.
 */
package com.lanletia.fragments.dashboard_v4;

import static com.lanletia.fragments.dashboard_v4.NotificationsScreensTest.conversation;
import static com.lanletia.fragments.dashboard_v4.NotificationsScreensTest.oneWay;
import static com.lanletia.fragments.dashboard_v4.NotificationsScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.ReferAFriendActivity;
import com.lanletia.TestBackend;
import com.lanletia.WebViewActivity;
import com.lanletia.chat.ChatActivity;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.dashboard_v4.notifications.ConversationsController;
import com.lanletia.fragments.rapid_deployment.ShiftScreensTest;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.standin.CoreRoutes;
import com.lanletia.standin.DashboardRoutes;
import com.lanletia.standin.ShiftRoutes;
import com.lanletia.standin.StandInServer;
import com.lanletia.standin.TimeSheetRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * The field initializers run for each test instance, so server() points lanletia.backend at
     * the server before launch() builds the app.
     */
    private final StandInServer server = TestBackend.server();
    private final DashboardRoutes dashboard = DashboardRoutes.of(server);
    private final Map<String, Object> config = CoreRoutes.of(server).config;
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivityV4 activity;

    @Before
    public void setUp() {
        // The route tables and config live on the one server object that TestBackend keeps, so
        // these clears stop values an earlier test put there from carrying over.
        AppController.getInstance().getDBAccess().clearUser();
        dashboard.appSettings.clear();
        dashboard.jobs.clear();
        config.clear();
    }

    private static boolean await(BooleanSupplier condition) {
        return TestBackend.waitFor(Duration.ofMillis(100), condition);
    }

    /** A user who signed up before: stored on the device and known to the server. */
    private static String storeUser() {
        // A random id gives each test a fresh key in the server's users map.
        return TestBackend.storeUser(UUID.randomUUID().toString());
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        // tv_welcome exists only once the dashboard fragment is inflated, so launch() returns with
        // the dashboard drawn.
        assertTrue(await(() -> activity.findViewById(R.id.tv_welcome) != null));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The nav host's primary navigation fragment is the current destination, which here is the
     * dashboard.
     */
    private Fragment dashboardFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void firstLaunchCreatesTheUserGreetsAndRemindsOfTheProfile() {
        // With no stored user, launching creates one on the server, greets with _welcome followed
        // by an exclamation mark, sets app_opened_counter to 1, and later adds the
        // profile_reminder fragment.
        launch();
        User user = AppController.getInstance().getDBAccess().getUser();
        assertTrue(server.users.containsKey(user.userID));
        assertEquals(app.getString(R.string._welcome) + "!", text(R.id.tv_welcome));
        assertEquals(1, PreferenceHelper.getInstance(app).getInt("app_opened_counter"));
        assertTrue(await(() -> dashboardFragment().getChildFragmentManager().findFragmentByTag("profile_reminder") != null));
    }

    @Test
    public void appSettingsDecideTheCardsTheirBadgesAndLabels() {
        // Expected cards: 3 jobs give an on-demand count of 3 under the job_list label, and 2 new
        // timesheets give a time-keeping count of 2. Two onboarding forms fill
        // please_complete_onboarding with 2, and dashboard_label renames time keeping to My hours.
        // The stored first name makes the greeting welcome_back followed by Ann.
        String id = storeUser();
        dashboard.appSettings.put("show_job_list", true);
        dashboard.appSettings.put("dashboard_label", Map.of("more_jobs", Map.of("label", "All jobs"),
                "time_keeping", Map.of("label", "My hours")));
        for (int i = 0; i < 3; i++) {
            dashboard.jobs.add(Map.of("title", "Cook " + i, "description", "", "location", "TX"));
        }
        dashboard.onboardingForms.put(id, 2);
        TimeSheetRoutes timeSheets = TimeSheetRoutes.of(server);
        timeSheets.addLocation("ann@x.test", "L1", false);
        timeSheets.addTimeSheet("ann@x.test", "L1", "new", System.currentTimeMillis());
        timeSheets.addTimeSheet("ann@x.test", "L1", "new", System.currentTimeMillis());
        launch();

        assertTrue(await(() -> "3".equals(text(R.id.tv_ondemand_count)) && "2".equals(text(R.id.tv_timekeeping_count))
                && view(R.id.card_onboarding_v2).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.job_list), text(R.id.tv_ondemand_label));
        assertEquals(View.GONE, view(R.id.tv_more_jobs).getVisibility());
        assertEquals("My hours", text(R.id.tv_timekeeping));
        assertEquals(View.VISIBLE, view(R.id.card_timekeeping).getVisibility());
        assertEquals(String.format(app.getString(R.string.please_complete_onboarding), 2), text(R.id.tv_onboarding_label));
        assertEquals(app.getString(R.string.welcome_back) + " Ann!", text(R.id.tv_welcome));
        // With show_on_demand unset, the card is the job list and is_non_on_demand_client is
        // stored as true.
        assertTrue(PreferenceHelper.getInstance(app).getBoolean("is_non_on_demand_client"));

        // Tapping the card navigates to job_list_fragment.
        view(R.id.card_ondemand).performClick();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertTrue(await(() -> nav.getCurrentDestination().getId() == R.id.job_list_fragment));
    }

    @Test
    public void pullToRefreshReloadsTheSettingsIntoTheShiftsCard() throws Exception {
        storeUser();
        dashboard.appSettings.put("show_job_list", true);
        config.put("refer_us_menu", "Invite a friend");
        postConversation("Office: refresh", "all");
        launch();
        RecyclerView strip = view(R.id.rv_notification);
        assertTrue(await(() -> view(R.id.card_ondemand).getVisibility() == View.VISIBLE && strip.getAdapter().getItemCount() == 1));
        assertEquals(app.getString(R.string.job_list), text(R.id.tv_ondemand_label));

        // The server now changes: show_on_demand is on and two upcoming shifts exist. The test
        // waits for signUp's token in preferences before refreshing.
        dashboard.appSettings.put("show_on_demand", true);
        ShiftRoutes shifts = ShiftRoutes.of(server);
        shifts.clear();
        shifts.addShift("Cook", LocalDate.now().plusDays(1).toString(), LocalDate.now().plusDays(2).toString(), false);
        shifts.addShift("Server", LocalDate.now().plusDays(1).toString(), LocalDate.now().plusDays(1).toString(), false);
        ShiftScreensTest.signUp("ann@x.test");
        assertTrue(await(() -> PreferenceHelper.getInstance(app).getString(ShiftScreensTest.TOKEN) != null));
        SwipeRefreshLayout swipe = view(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // Reflection reads SwipeRefreshLayout's private mListener and calls onRefresh directly, as
        // a pull would. setRefreshing(true) beforehand puts the spinner in the state a pull leaves
        // it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // After the refresh, the card reads _shifts with a count of 2 from the two shifts,
        // more_jobs shows, the refer label comes from config, and the spinner has stopped.
        assertTrue(await(() -> text(R.id.tv_ondemand_label).equals(app.getString(R.string._shifts))
                && "2".equals(text(R.id.tv_ondemand_count))));
        assertEquals(View.VISIBLE, view(R.id.tv_more_jobs).getVisibility());
        assertEquals("Invite a friend", text(R.id.tv_refer_a_friend));
        assertFalse(swipe.isRefreshing());
        // the emptied inbox gets its conversations again
        assertTrue(await(() -> strip.getAdapter().getItemCount() == 1));
    }

    @Test
    public void theShiftsCardOpensTheSignUpUntilTheWorkerHasSignedUp() {
        storeUser();
        dashboard.appSettings.put("show_job_list", true);
        dashboard.appSettings.put("show_on_demand", true);
        ShiftRoutes.of(server).clear();
        launch();
        assertTrue(await(() -> text(R.id.tv_ondemand_label).equals(app.getString(R.string._shifts))));
        // Before sign-up, tapping the shifts card starts an activity without a profile extra.
        view(R.id.card_ondemand).performClick();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertNull(shadowOf(activity).getNextStartedActivity().getSerializableExtra("profile"));

        ShiftScreensTest.signUp("ann@x.test");
        // observeForever keeps the LiveData active while the test polls its value.
        activity.profileViewModel.getUserProfile().observeForever(profile -> { });
        assertTrue(await(() -> activity.profileViewModel.getUserProfile().getValue() != null));
        view(R.id.card_ondemand).performClick();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("ann@x.test", ((Profile) shadowOf(activity).getNextStartedActivity().getSerializableExtra("profile")).getEmail());
    }

    /** A one-way conversation of the office with one participant (a group or an email). */
    private static void postConversation(String message, String participant) {
        // oneWay builds the last-message payload with the show_messages type.
        conversation(message, participant, oneWay(message, "show_messages"));
    }

    @Test
    public void aUserOfElevenGroupsGetsTheConversationsOfTheFirstEight() {
        List<String> groups = new ArrayList<>();
        for (int i = 1; i <= 11; i++) groups.add("crew-" + i);
        // crew-8 is the eighth of eleven groups, so its conversation must be counted. A badge of 1
        // shows that it was.
        dashboard.memberGroups.put(storeUser(), groups);
        postConversation("Crew 8: new site", "crew-8");
        launch();
        assertTrue(await(() -> "1".equals(text(R.id.tv_notification_count))));
    }

    @Test
    public void theStripShowsConversationsAndLocalNotificationsOpensAndRemovesThem() {
        String id = storeUser();
        dashboard.onboardingForms.put(id, 1);
        // One onboarding form, this local time-keeping notice and two conversations make the 3
        // unread items.
        new ConversationsController(app).initCreatingLocalNotification(DashboardFragment.TIME_KEEPING_NOTIFICATION, -1);
        for (String message : new String[]{"Office: shift update", "Office: new policy"}) {
            postConversation(message, "all");
        }
        launch();
        RecyclerView strip = view(R.id.rv_notification);
        assertTrue(await(() -> "3".equals(text(R.id.tv_notification_count)) && strip.getChildCount() > 0));
        assertEquals(String.format(app.getString(R.string.you_have_unread_notifications), 3,
                app.getString(R.string.notifications)), text(R.id.tv_notification_label));
        // two items a page: swiping to the second page selects its dot
        RecyclerView dots = view(R.id.rv_notification_indicator);
        // Three items at two per page give two dots: 3 divided by 2, rounded up, is 2.
        assertEquals(2, dots.getAdapter().getItemCount());
        // Position 2, the third item, lies on page two, so dot 1 must become selected.
        strip.smoothScrollToPosition(2);
        assertTrue(await(() -> dots.getChildCount() == 2 && dots.getChildAt(1).isSelected()));
        strip.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The conversation row is picked by its message starting with Office, not by its position;
        // if several match, the last one wins.
        View conversation = strip.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView message = strip.getChildAt(i).findViewById(R.id.tv_notification_message);
            if (message.getText().toString().startsWith("Office")) conversation = strip.getChildAt(i);
        }
        conversation.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        // Removing it drops the badge to 2 at once. The label is then polled until the
        // conversation comes back read and the unread total in the label is also 2.
        conversation.findViewById(R.id.iv_remove_notification).performClick();
        assertEquals("2", text(R.id.tv_notification_count));
        // the cleared conversation comes back read
        assertTrue(await(() -> text(R.id.tv_notification_label).equals(String.format(
                app.getString(R.string.you_have_unread_notifications), 2, app.getString(R.string.notifications)))));

        // a push of a new onboarding form adds its notice to the drawn strip and the count badge
        int count = Integer.parseInt(text(R.id.tv_notification_count));
        // With the server now reporting 2 forms, an onboarding push raises the count by one. After
        // scrolling to index count, the new notice's row must be found.
        dashboard.onboardingForms.put(id, 2);
        Robolectric.setupService(LanleTiaMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("app").addData("type", "onboarding").addData("title", "New").build());
        assertTrue(await(() -> String.valueOf(count + 1).equals(text(R.id.tv_notification_count))));
        String notice = app.getString(R.string.you_have_a_new_onboarding_packet_to_complete);
        strip.scrollToPosition(count);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(strip, notice));
    }

    @Test
    public void referAFriendOpensTheStaffingPageWithTheAmbassadorElseTheReferScreen() {
        storeUser();
        config.put("allow_staffing_referral_url", true);
        config.put("staffing_referral_url", "refer.example/jobs");
        launch();
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        assertTrue(await(() -> prefs.contains("staffing_referral_url")));
        View card = view(R.id.card_refer_a_friend);

        card.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://refer.example/jobs?ambassador[email]=ann@x.test&ambassador[first_name]=Ann"
                + "&ambassador[last_name]=Lee&ambassador[phone]=555", web.getStringExtra("web_url"));

        // This URL already has a query, so the ambassador fields are appended after & instead of
        // ?. The tap reads the new preference value.
        prefs.save("staffing_referral_url", "https://refer.example/?secure_token=t");
        card.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("web_url")
                .startsWith("https://refer.example/?secure_token=t&ambassador[email]=ann@x.test&"));

        // With the flag false, the card opens ReferAFriendActivity instead of the web page.
        prefs.save("allow_staffing_referral_url", false);
        card.performClick();
        assertEquals(ReferAFriendActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pressingBackTwiceLeavesTheApp() {
        launch();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Runs anything the first back press posted before the second press, which must be the one
        // that finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
