/*
 * Feeds data messages to LanleTiaMessagingService and follows where each goes: the static
 * listeners the screens register, the dashboard's timesheet badge, the intent behind the
 * notification, and the screen that intent opens on a cold start. tap() posts one push and reads
 * back the PendingIntent of the single notification it produces. startFrom() launches
 * MainActivityV4 with that intent and builds the activity it starts. The last test checks that a
 * new token is stored.
 */
package com.lanletia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.TestBackend;
import com.lanletia.chat.ChatActivity;
import com.lanletia.fragments.rapid_deployment.ShiftDetailActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.ShiftScreensTest;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.standin.ShiftRoutes;
import com.lanletia.timesheet.TimeSheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanleTiaMessagingServiceTest {

    /**
     * Robolectric creates the service and runs its onCreate once per test instance. The tests then
     * call its callbacks directly.
     */
    private final LanleTiaMessagingService service = Robolectric.setupService(LanleTiaMessagingService.class);

    /** Delivers the push; returns its notification's tap (the launcher with the screen to open). */
    private Intent tap(String type, String key, String id) {
        // Every push carries a type and a title. The key and id pair is added only when a key is
        // given, for example shift_id with S-9.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app").addData("type", type).addData("title", "New");
        if (key != null) message.addData(key, id);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so that get(0) below is the one this push created.
        manager.cancelAll();
        service.onMessageReceived(message.build());
        // Runs whatever the service posted to the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private Intent push(String type, String key, String id) {
        // The screen intent travels as a Parcelable extra under MainActivityV4.PUSH_SCREEN inside
        // the launcher intent the notification opens.
        return tap(type, key, id).getParcelableExtra(MainActivityV4.PUSH_SCREEN);
    }

    /** Starts the app from a tapped push, as with no screen running; returns the screen it opened. */
    private static <T extends Activity> T startFrom(Intent tap, Class<T> screen) {
        // Clearing the static instance makes the launch behave as a cold start instead of passing
        // the push to a running main screen.
        MainActivityV4.instance = null;
        MainActivityV4 main = Robolectric.buildActivity(MainActivityV4.class, tap).setup().get();
        // MainActivityV4 may start the pushed screen only after its own startup work, so the test
        // polls for the started activity.
        assertTrue(TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @Test
    public void eachPushReachesTheListenerOfItsScreen() {
        List<Integer> dashboard = new ArrayList<>();
        List<Integer> onDemand = new ArrayList<>();
        List<String> shifts = new ArrayList<>();
        LanleTiaMessagingService.pushNotificationListener = dashboard::add;
        LanleTiaMessagingService.onDemandPushNotificationListener = onDemand::add;
        LanleTiaMessagingService.onCancelShiftNotificationListener = () -> shifts.add("cancel");
        LanleTiaMessagingService.onAssignShiftListener = () -> shifts.add("assign");

        // Ten types go out in order. The dashboard listener must receive 0 to 8, one per type
        // except unknown, matching each type's position in this array. The on-demand listener gets
        // 2, 5 and 7 (show_ondemand, shift_filled, job_offer), and the shift listeners fire for
        // assign_shift and then cancel_shift.
        for (String type : new String[]{"onboarding", "show_messages", "show_ondemand", "timesheet", "show_joblist",
                "shift_filled", "assign_shift", "job_offer", "cancel_shift", "unknown"}) {
            push(type, null, null);
        }

        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), dashboard);
        assertEquals(Arrays.asList(2, 5, 7), onDemand);
        assertEquals(Arrays.asList("assign", "cancel"), shifts);
    }

    @Test
    public void aTimesheetPushCountsOnTheDashboardBadge() {
        // The server must be set before the activity is built, so that the app's requests go to
        // it.
        TestBackend.server();
        MainActivityV4 main = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        // The badge exists only once the dashboard fragment has been inflated.
        assertTrue(TestBackend.waitFor(() -> main.findViewById(R.id.tv_timekeeping_count) != null));
        TextView badge = main.findViewById(R.id.tv_timekeeping_count);
        assertEquals("", badge.getText().toString());

        // push() runs synchronously and idles the main looper, so the badge can be read right
        // away: it goes from empty to 1.
        push("timesheet", null, null);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void tappingThePushOpensTheScreenOfItsType() {
        // The defaults passed to getBooleanExtra are the opposite of the expected values, which
        // proves that assign_shift and is_new_shift are actually set.
        Intent offer = push("job_offer", "shift_id", "S-9");
        assertEquals(ShiftHostActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("S-9", offer.getStringExtra("shift_id"));
        assertTrue(offer.getBooleanExtra("assign_shift", false));
        assertFalse(offer.getBooleanExtra("is_new_shift", true));

        Intent timesheet = push("timesheet", "time_sheet_id", "T-3");
        assertEquals(TimeSheetActivity.class.getName(), timesheet.getComponent().getClassName());
        assertEquals("T-3", timesheet.getStringExtra("time_sheet_id"));
    }

    @Test
    public void tappedPushesStartTheAppThenOpenTheirScreens() {
        ShiftRoutes routes = ShiftRoutes.of(TestBackend.server());
        // The chat's spinner going GONE shows that the cold-started screen finished loading.
        ChatActivity chat = startFrom(tap("show_messages", null, null), ChatActivity.class);
        assertTrue(TestBackend.waitFor(() -> chat.findViewById(R.id.progress_bar).getVisibility() == View.GONE));

        // Second case: the server's shifts are cleared, a worker signs up, and a shift for
        // tomorrow is added and offered to the worker id that signUp stored in preferences.
        routes.clear();
        ShiftScreensTest.signUp("cold@user.test");
        String day = LocalDate.now().plusDays(1).toString();
        String shift = (String) routes.addShift("Notified", day, day, false).get("id");
        routes.offer(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString(ShiftScreensTest.USER_ID), shift);
        ShiftHostActivity host = startFrom(tap("job_offer", "shift_id", shift), ShiftHostActivity.class);
        // ShiftHostActivity opens the offer's detail screen only after its requests return. The
        // 200 ms clock steps let delayed posts run.
        assertTrue(TestBackend.waitFor(Duration.ofMillis(200), () -> shadowOf(host).peekNextStartedActivityForResult() != null));
        Intent offer = shadowOf(host).getNextStartedActivityForResult().intent;
        ShiftDetailActivity detail = Robolectric.buildActivity(ShiftDetailActivity.class, offer).setup().get();
        detail.findViewById(R.id.btn_accept).performClick();
        // Accepting waits for the server's reply, and the detail screen then finishes.
        assertTrue(TestBackend.waitFor(detail::isFinishing));
    }

    @Test
    public void newTokenIsKeptForSignUp() {
        // The token is kept in preferences under the key read below, so that sign-up can send it.
        service.onNewToken("token-1");
        assertEquals("token-1", PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())
                .getString("com.lanletia.helpers.FIREBASE_TOKEN.dreamteam"));
    }
}
