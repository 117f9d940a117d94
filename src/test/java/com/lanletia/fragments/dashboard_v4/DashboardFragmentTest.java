package com.lanletia.fragments.dashboard_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.ReferAFriendActivity;
import com.lanletia.TestBackend;
import com.lanletia.WebViewActivity;
import com.lanletia.chat.ChatActivity;
import com.lanletia.fragments.dashboard_v4.notifications.ConversationsController;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.standin.CoreRoutes;
import com.lanletia.standin.DashboardRoutes;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    private final StandInServer server = TestBackend.server();
    private final DashboardRoutes dashboard = DashboardRoutes.of(server);
    private final Map<String, Object> config = CoreRoutes.of(server).config;
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivityV4 activity;

    @Before
    public void setUp() {
        AppController.getInstance().getDBAccess().clearUser();
        dashboard.appSettings.clear();
        dashboard.jobs.clear();
        config.clear();
    }

    private static boolean await(BooleanSupplier condition) {
        return TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A user who signed up before: stored on the device and known to the server. */
    private String storeUser(String email) {
        String id = UUID.randomUUID().toString();
        User user = new User();
        user.setUserID(id);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail(email);
        user.setPhone("555");
        AppController.getInstance().getDBAccess().storeUser(user);
        server.users.put(id, new HashMap<>(Map.of("email", email)));
        return id;
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        assertTrue(await(() -> activity.findViewById(R.id.tv_welcome) != null));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Fragment dashboardFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void firstLaunchCreatesTheUserGreetsAndRemindsOfTheProfile() {
        launch();
        User user = AppController.getInstance().getDBAccess().getUser();
        assertTrue(server.users.containsKey(user.userID));
        assertEquals(app.getString(R.string._welcome) + "!", text(R.id.tv_welcome));
        assertEquals(1, PreferenceHelper.getInstance(app).getInt("app_opened_counter"));
        assertTrue(await(() -> dashboardFragment().getChildFragmentManager().findFragmentByTag("profile_reminder") != null));
    }

    @Test
    public void appSettingsDecideTheCardsTheirBadgesAndLabels() {
        String id = storeUser("ann@x.test");
        dashboard.appSettings.put("show_job_list", true);
        dashboard.appSettings.put("dashboard_label", Map.of("more_jobs", Map.of("label", "All jobs"),
                "time_keeping", Map.of("label", "My hours")));
        for (int i = 0; i < 3; i++) {
            dashboard.jobs.add(Map.of("title", "Cook " + i, "description", "", "location", "TX"));
        }
        dashboard.onboardingForms.put(id, 2);
        TimeSheetRoutes timeSheets = TimeSheetRoutes.of(server);
        timeSheets.addLocation("ann@x.test", "L1", false);
        timeSheets.addTimeSheet("ann@x.test", "L1", "open", System.currentTimeMillis());
        timeSheets.addTimeSheet("ann@x.test", "L1", "open", System.currentTimeMillis());
        launch();

        await(() -> false);
        System.out.println("DBG " + text(R.id.tv_ondemand_count) + "|" + text(R.id.tv_timekeeping_count) + "|" + view(R.id.card_onboarding_v2).getVisibility() + "|" + text(R.id.tv_ondemand_label));
        assertTrue(await(() -> "3".equals(text(R.id.tv_ondemand_count)) && "2".equals(text(R.id.tv_timekeeping_count))
                && view(R.id.card_onboarding_v2).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.job_list), text(R.id.tv_ondemand_label));
        assertEquals(View.GONE, view(R.id.tv_more_jobs).getVisibility());
        assertEquals("My hours", text(R.id.tv_timekeeping));
        assertEquals(View.VISIBLE, view(R.id.card_timekeeping).getVisibility());
        assertEquals(String.format(app.getString(R.string.please_complete_onboarding), 2), text(R.id.tv_onboarding_label));
        assertEquals(app.getString(R.string.welcome_back) + " Ann!", text(R.id.tv_welcome));
        assertTrue(PreferenceHelper.getInstance(app).getBoolean("is_non_on_demand_client"));
    }

    @Test
    public void pullToRefreshReloadsTheSettings() throws Exception {
        storeUser("ann@x.test");
        dashboard.appSettings.put("show_job_list", true);
        config.put("refer_us_menu", "Invite a friend");
        launch();
        assertTrue(await(() -> view(R.id.card_ondemand).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.job_list), text(R.id.tv_ondemand_label));

        dashboard.appSettings.put("show_on_demand", true);
        SwipeRefreshLayout swipe = view(R.id.swipe_layout);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertTrue(await(() -> text(R.id.tv_ondemand_label).equals(app.getString(R.string._shifts))));
        assertEquals(View.VISIBLE, view(R.id.tv_more_jobs).getVisibility());
        assertEquals("Invite a friend", text(R.id.tv_refer_a_friend));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theStripShowsConversationsAndLocalNotificationsOpensAndRemovesThem() {
        storeUser("ann@x.test");
        new ConversationsController(app).initCreatingLocalNotification(DashboardFragment.TIME_KEEPING_NOTIFICATION, 1);
        Map<String, Object> lastMessage = Map.of("message", "Office: shift update", "type", "show_messages",
                "isOneWay", true, "status", "sent", "date", System.currentTimeMillis(), "priority", 1);
        FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/conversations").document("c1")
                .set(Map.of("participants", List.of("all"), "lastMessage", lastMessage), SetOptions.merge());
        launch();
        RecyclerView strip = view(R.id.rv_notification);
        await(() -> false);
        System.out.println("DBG2 " + text(R.id.tv_notification_count) + "|" + strip.getChildCount() + "|" + strip.getAdapter().getItemCount() + "|" + text(R.id.tv_notification_label) + "|" + strip.getVisibility() + "|" + strip.getWidth()+"|"+strip.getHeight() + "|" + ((TextView) strip.getChildAt(0).findViewById(R.id.tv_notification_message)).getText() + "|" + activity.fireStoreNotifications);
        assertTrue(await(() -> "2".equals(text(R.id.tv_notification_count)) && strip.getChildCount() == 2));
        assertEquals(String.format(app.getString(R.string.you_have_unread_notifications), 2,
                app.getString(R.string.notifications)), text(R.id.tv_notification_label));
        assertEquals(1, ((RecyclerView) view(R.id.rv_notification_indicator)).getAdapter().getItemCount());

        View conversation = strip.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView message = strip.getChildAt(i).findViewById(R.id.tv_notification_message);
            if (message.getText().toString().equals("Office: shift update")) conversation = strip.getChildAt(i);
        }
        conversation.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        conversation.findViewById(R.id.iv_remove_notification).performClick();
        assertEquals("1", text(R.id.tv_notification_count));
        // the cleared conversation comes back read, leaving the local notification unread
        assertTrue(await(() -> text(R.id.tv_notification_label).equals(String.format(
                app.getString(R.string.you_have_unread_notifications), 1, app.getString(R.string.notification)))));
    }

    @Test
    public void referAFriendOpensTheStaffingPageWithTheAmbassadorElseTheReferScreen() {
        storeUser("ann@x.test");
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

        prefs.save("staffing_referral_url", "https://refer.example/?secure_token=t");
        card.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("web_url")
                .startsWith("https://refer.example/?secure_token=t&ambassador[email]=ann@x.test&"));

        prefs.save("allow_staffing_referral_url", false);
        card.performClick();
        assertEquals(ReferAFriendActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pressingBackTwiceLeavesTheApp() {
        launch();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
