/*
 * Robolectric tests for the dashboard's notification screen, NotificationsActivity, the job list
 * opened from the dashboard, and several titled screens. Each test first seeds data, either
 * Firestore conversations through conversation and oneWay or jobs through DashboardRoutes on the
 * shared server. It then opens a screen and waits with await until the list shows the expected
 * rows. Finally it asserts on rows, started intents, toasts, navigation or finishing. The @Before
 * step stores a user before every test, and openFromDashboard keeps the launched MainActivityV4 in
 * main so that later steps can read its started activities and navigation state.
 */
package com.lanletia.fragments.dashboard_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.lanletia.MainActivityV4;
import com.lanletia.ProfileActivity;
import com.lanletia.R;
import com.lanletia.ReferAFriendActivity;
import com.lanletia.TestBackend;
import com.lanletia.WebViewActivity;
import com.lanletia.fragments.CareerResourcesActivity;
import com.lanletia.fragments.application_status.ApplicationStatusActivity;
import com.lanletia.fragments.dashboard_v4.notifications.ConversationsController;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.models.Inbox;
import com.lanletia.standin.DashboardRoutes;
import com.lanletia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationsScreensTest {
    /**
     * Only the job-list test uses this, through DashboardRoutes.of, to replace the jobs the server
     * returns.
     */
    private final StandInServer server = TestBackend.server();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read back after a swipe to check what the removal wrote to the conversation document.
     */
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Null until openFromDashboard runs; later steps read the next started activity and the nav
     * controller from it.
     */
    private MainActivityV4 main;

    /**
     * Runs before every test, so each one starts with the user id "u-notif" stored through
     * TestBackend.
     */
    @Before
    public void storeUser() {
        TestBackend.storeUser("u-notif");
    }

    /**
     * Passes a 100 ms step to TestBackend.waitFor and returns its result instead of failing, so
     * each caller wraps it in assertTrue to turn a timeout into a test failure.
     */
    private static boolean await(BooleanSupplier condition) {
        return TestBackend.waitFor(Duration.ofMillis(100), condition);
    }

    /** A conversation of the office with one participant (a group, "all", or an email). */
    static void conversation(String id, String participant, Map<String, Object> lastMessage) {
        // The write is merged, so a second call with the same id updates the given fields and
        // leaves any others, such as deletedBy, in place. The returned task is not awaited, so
        // callers wait on the screen instead.
        FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/conversations").document(id)
                .set(Map.of("participants", List.of(participant), "lastMessage", lastMessage), SetOptions.merge());
    }

    /**
     * Builds the lastMessage map of a one-way message: sent, dated now, priority 1, with a type
     * that decides where a tap leads (show_resources opens CareerResourcesActivity in the first
     * test). Map.of rejects nulls, so message and type must be non-null.
     */
    static Map<String, Object> oneWay(String message, String type) {
        return Map.of("message", message, "type", type, "isOneWay", true, "status", "sent",
                "date", System.currentTimeMillis(), "priority", 1);
    }

    /** Starts the app and taps the view with this id on its dashboard. */
    private View openFromDashboard(int id) {
        // setup() takes the activity through create, start and resume; the tapped view may appear
        // only after the dashboard's own loading, hence the wait before the click.
        main = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        assertTrue(await(() -> main.findViewById(id) != null));
        main.findViewById(id).performClick();
        // Running the posted work lets the navigation started by the click complete before the new
        // destination is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the root view of the fragment the nav host now shows; requireView throws if that
        // fragment has no view yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    /** The row of the list that shows this message; null when none on screen does. */
    static View row(RecyclerView list, String message) {
        // Only attached children are searched, so a row scrolled off screen is not found; every
        // child must contain tv_notification_message, or the lookup fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_notification_message);
            if (text.getText().toString().equals(message)) return list.getChildAt(i);
        }
        return null;
    }

    private static void swipe(RecyclerView list, View row) {
        // The drag runs across the vertical middle of the row; a row with top 200 and height 100
        // is swiped at y 250.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down at x 5, then ten moves 10 ms apart, each a tenth of the width further right, then
        // an up at the full width 110 ms after the down. With a width of 1000 the moves reach x
        // 105, 205 and so on up to 1005.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 10f, y, 0));
            // The list is drawn after each move, as a frame would follow it on a device.
            list.draw(new Canvas());
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // One second of main-looper time lets the animations and the work posted by the gesture
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void notificationsScreenListsRemovesAndRoutes() {
        // One tip addressed to "all" plus one local shift-offer notification give the two rows the
        // screen should list.
        conversation("tips", "all", oneWay("Career tips", "show_resources"));
        new ConversationsController(app).initCreatingLocalNotification(DashboardFragment.JOB_OFFER, -1);
        String offer = app.getString(R.string.tap_here_to_accept_decline_existing_shift_offer);
        View screen = openFromDashboard(R.id.iv_notification);
        RecyclerView list = screen.findViewById(R.id.rv_notification);
        assertTrue(await(() -> list.getChildCount() == 2));
        // The header count is formatted with 2, the number of listed rows.
        assertEquals(String.format(app.getString(R.string.unread_notifications), 2, app.getString(R.string.notifications)),
                ((TextView) screen.findViewById(R.id.tv_notification_count)).getText().toString());

        // A show_resources message opens CareerResourcesActivity.
        row(list, "Career tips").performClick();
        assertEquals(CareerResourcesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Removing the tip leaves one row and writes a deletedBy list with a single email to the
        // tip's document.
        swipe(list, row(list, "Career tips"));
        assertTrue(await(() -> list.getChildCount() == 1));
        List<?> deletedBy = null;
        // get() returns every conversation of the collection, so the tip is matched by its
        // document id.
        for (QueryDocumentSnapshot doc : firestore.collection("dreamteam/dreamteam/conversations").get().getResult()) {
            if (doc.getId().equals("tips")) deletedBy = (List<?>) doc.get("deletedBy");
        }
        assertEquals(List.of("ann@x.test"), deletedBy);

        // a pending shift offer can only be cleared by answering it
        swipe(list, row(list, offer));
        // The offer is not removed: a toast explains why, and the row is still listed and fully
        // opaque.
        assertEquals(app.getString(R.string.accept_decline_shift_offer_to_clear), ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> row(list, offer) != null));
        assertEquals(1f, row(list, offer).getAlpha(), 0);

        // Closing returns the nav host to the dashboard destination.
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals(R.id.dashboard_fragment, Navigation.findNavController(main, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }

    @Test
    public void notificationsActivityShowsItsInboxThenNewOneWayMessages() {
        // The inbox list is passed as a Serializable ArrayList extra under "inbox_list" and is
        // shown before any Firestore message arrives.
        Inbox inbox = new Inbox();
        inbox.setMessage("Handed over");
        ArrayList<Inbox> given = new ArrayList<>(List.of(inbox));
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(app, NotificationsActivity.class).putExtra("inbox_list", given)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_notification);
        // Waiting for messageListener as well as the row keeps the writes below from landing
        // before the activity listens for conversations.
        assertTrue(await(() -> activity.messageListener != null && list.getChildCount() == 1));

        conversation("news", "all", oneWay("New shifts posted", "show_ondemand"));
        // A message without isOneWay is not listed, so the count reaches two only through "news".
        conversation("chat", "all", Map.of("message", "Two-way reply", "status", "sent", "date", 1L));
        assertTrue(await(() -> list.getChildCount() == 2));
        // priority 1 sorts above the handed-over entry
        assertEquals("New shifts posted", ((TextView) list.getChildAt(0).findViewById(R.id.tv_notification_message)).getText().toString());
        // a new message of a listed conversation takes its place
        conversation("news", "all", oneWay("Shifts filled", "show_ondemand"));
        assertTrue(await(() -> row(list, "Shifts filled") != null));
        // The adapter still holds two items, so the new message replaced the row instead of adding
        // one.
        assertEquals(2, list.getAdapter().getItemCount());

        // Back must finish the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jobListShowsTheServersJobs() {
        DashboardRoutes dashboard = DashboardRoutes.of(server);
        // The job list is cleared first, so only the two jobs added here come back.
        dashboard.jobs.clear();
        dashboard.jobs.add(Map.of("title", "Cook", "description", "Line cook", "location", "Austin, TX"));
        dashboard.jobs.add(Map.of("title", "Driver", "description", "Deliveries", "location", "Dallas, TX"));
        // The job screen's root view is the list itself, so the view returned by openFromDashboard
        // is cast directly.
        RecyclerView list = (RecyclerView) openFromDashboard(R.id.tv_more_jobs);

        assertTrue(await(() -> list.getChildCount() == 2));
        // Rows keep the server's order; the first row shows the first job's title, location and
        // description.
        View first = list.getChildAt(0);
        assertEquals("Cook", ((TextView) first.findViewById(R.id.job_title)).getText().toString());
        assertEquals("Austin, TX", ((TextView) first.findViewById(R.id.tv_job_loc)).getText().toString());
        assertEquals("Line cook", ((TextView) first.findViewById(R.id.tv_job_desc)).getText().toString());
    }

    @Test
    public void jobListSaysWhyItIsEmptyWhenOffline() {
        // With the backend offline, the screen shows the no-connection toast and its adapter stays
        // empty; both are checked right after opening, without waiting.
        TestBackend.goOffline();
        RecyclerView list = (RecyclerView) openFromDashboard(R.id.tv_more_jobs);
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void openedScreensOpenWithTheirTitleAndGoBack() {
        // Each screen is paired with the string resource its title must match; Map.of gives no
        // iteration order, so each screen is built and checked on its own.
        Map<Class<? extends Activity>, Integer> titled = Map.of(ReferAFriendActivity.class, R.string.refer_a_friend,
                CareerResourcesActivity.class, R.string.career_resources,
                ApplicationStatusActivity.class, R.string.application_status,
                OnBoardingHostActivity.class, R.string.onboarding, ProfileActivity.class, R.string.profile);
        titled.forEach((screen, title) -> {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(app.getString(title), activity.getTitle().toString());
            // Pressing up on the toolbar must finish each screen.
            TestBackend.pressUp(activity.findViewById(R.id.toolbar));
            assertTrue(activity.isFinishing());
        });

        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile screen joins name, email and phone with line breaks in one text view.
        assertEquals("Ann Lee\nann@x.test\n555", ((TextView) profile.findViewById(R.id.tv_content)).getText().toString());

        // The URL passed under "web_url" must be the last one the page loaded.
        Activity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("web_url", "https://refer.example/")).setup().get();
        // The WebView is the first child of the content frame, since the activity sets it as its
        // whole content.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://refer.example/", shadowOf(page).getLastLoadedUrl());
    }
}
