/*
 * Robolectric tests that drive the app's core presenters against TestBackend's server, then check
 * the listener callbacks and the side effects in preferences, the local database and the server's
 * own maps. Listeners write into one shared result slot, and tests poll it with
 * TestBackend.waitFor because the presenters answer asynchronously. Several tests expire the
 * server's app token first, so a success also shows the call recovered from a stale token. Offline
 * cases are asserted without waiting, so the no-connection answer must arrive before the call
 * returns. A FirebaseMessaging shadow records topic requests so their order can be checked.
 */
package com.lanletia.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.TestBackend;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.ClientDashboard;
import com.lanletia.models.User;
import com.lanletia.standin.CoreRoutes;
import com.lanletia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CorePresentersTest {

    private StandInServer server;
    private AppController app;
    /**
     * Shared by every listener in a test; null means no answer yet, so tests reset it to null
     * before a second call or waitFor would see the previous answer at once.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        server = TestBackend.server();
        app = AppController.getInstance();
    }

    /**
     * Writes "created" on success and the raw error message on failure, so one string assertion
     * tells the two apart.
     */
    private CreateUserPresenter.OnCreateUserListener createUserListener() {
        return new CreateUserPresenter.OnCreateUserListener() {
            @Override
            public void onSuccessCreateUser() {
                result[0] = "created";
            }

            @Override
            public void onFailedCreateUser(String errorMessage) {
                result[0] = errorMessage;
            }
        };
    }

    @Test
    public void createUserStoresTheServersUserIdInPreferenceAndLocalUser() {
        // The constructor starts the request itself; no further call is needed before waiting.
        new CreateUserPresenter(app, createUserListener());

        // waitFor returns false on timeout, and assertTrue turns that into a test failure.
        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        assertEquals("created", result[0]);
        // The id saved in preferences must name a server record with platform "android" and match
        // the local DB user, so the presenter stored one id in both places.
        String userId = app.preferenceHelper.getString("com.lanletia.helpers.USER_ID.dreamteam");
        assertEquals("android", server.users.get(userId).get("platform"));
        assertEquals(userId, app.getDBAccess().getUser().userID);
    }

    @Test
    public void createUserReportsRefusalAndOffline() {
        // A token built from nanoTime is unknown to the server, so this first creation succeeds
        // regardless of what earlier tests registered.
        app.preferenceHelper.save("com.lanletia.helpers.FIREBASE_TOKEN.dreamteam", "device-" + System.nanoTime());
        new CreateUserPresenter(app, createUserListener());
        TestBackend.waitFor(() -> result[0] != null);
        String firstUser = app.getDBAccess().getUser().userID;

        // the server gives a device one user
        result[0] = null;
        new CreateUserPresenter(app, createUserListener());
        TestBackend.waitFor(() -> result[0] != null);
        // A refusal reaches the listener as the generic message prefixed with "Creating user = ".
        assertEquals("Creating user = " + app.getString(R.string.something_went_wrong), result[0]);
        // The refused second creation must leave the previously stored user in place.
        assertEquals(firstUser, app.getDBAccess().getUser().userID);

        TestBackend.goOffline();
        new CreateUserPresenter(app, createUserListener());
        // result[0] still holds the refusal message here, so this passes only if the offline
        // message replaced it before the constructor returned.
        assertEquals(app.getString(R.string.no_internet_connection), result[0]);
    }

    @Test
    public void clientDashboardReturnsTheServersClientAfterRefreshingAStaleToken() {
        Map<String, Object> client = new HashMap<>();
        client.put("email", "ann@mail.example");
        client.put("company_name", "Acme Plumbing");
        // Registers the client under its email, which is the key the dashboard call looks up.
        CoreRoutes.of(server).clients.put("ann@mail.example", client);
        server.expireToken("app");
        // the shift service's base and token must not touch main API calls
        RetrofitRequest.getInstance(app).setRetrofitBuilderWithToken("https://shift-service.example", "shift-token");
        // Kept apart from result so a success and a failure or offline answer can be told apart.
        ClientDashboard[] got = new ClientDashboard[1];
        ClientDashboardPresenter.OnGetClientDashboardListener listener = new ClientDashboardPresenter.OnGetClientDashboardListener() {
            @Override
            public void onNoInternetConnection() {
                result[0] = "offline";
            }

            @Override
            public void onSuccessGetClientDashboard(ClientDashboard c) {
                got[0] = c;
            }

            @Override
            public void onFailedGetClientDashboard(String errorMessage) {
                result[0] = errorMessage;
            }
        };

        new ClientDashboardPresenter().getClientDashboard(app, "ann@mail.example", listener);
        assertTrue(TestBackend.waitFor(() -> got[0] != null || result[0] != null));
        // Comparing Gson trees makes every field of the server's map round-trip through the
        // ClientDashboard model.
        assertEquals(new Gson().toJsonTree(client), new Gson().toJsonTree(got[0]));
        // The refreshed token must have been saved under APP_TOKEN, even though a different base
        // and token were set for the other service above.
        assertEquals(server.currentToken("app"), app.preferenceHelper.getString(RetrofitRequest.APP_TOKEN));

        // An email with no client record must produce the generic failure text.
        new ClientDashboardPresenter().getClientDashboard(app, "bob@mail.example", listener);
        TestBackend.waitFor(() -> result[0] != null);
        assertEquals(app.getString(R.string.something_went_wrong), result[0]);

        TestBackend.goOffline();
        new ClientDashboardPresenter().getClientDashboard(app, "ann@mail.example", listener);
        // result[0] already holds the failure text, so "offline" proves onNoInternetConnection ran
        // before the call returned.
        assertEquals("offline", result[0]);
    }

    @Test
    public void applyLinkConfigPassesTheServersFlagsInListenerOrderAfterRefreshingAStaleToken() {
        // This map is the server's own config, so the entries put here are what the route returns.
        Map<String, Object> config = CoreRoutes.of(server).config;
        config.put("use_apply_link", true);
        config.put("required_resume", false);
        config.put("display_resume_reminder", true);
        server.expireToken("app");

        new ApplyLinkConfigSettingsPresenter(app).callApplyLinkConfig(new ApplyLinkConfigSettingsPresenter.OnApplyLinkConfigSettingsListener() {
            @Override
            public void onSuccessGetApplyLinkConfigSettings(boolean isUseApplyLink, boolean isRequiredResume, boolean isDisplayResumeReminder) {
                // Joins the flags in parameter order; with true/false/true, swapping the middle
                // flag with either neighbour changes the string.
                result[0] = isUseApplyLink + " " + isRequiredResume + " " + isDisplayResumeReminder;
            }

            @Override
            public void onFailedGetApplyLinkConfigSettings(String errorMessage) {
                result[0] = errorMessage;
            }
        });

        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        assertEquals("true false true", result[0]);
    }

    @Test
    public void appSettingsStoreTheReferralSettingsTheDashboardReads() {
        Map<String, Object> config = CoreRoutes.of(server).config;
        config.put("allow_staffing_referral_url", true);
        config.put("staffing_referral_url", "jobs.example/refer?secure_token=t1");
        config.put("refer_us_menu", "Refer us");
        config.put("twilio_number", "+15550100");
        // Expired so the settings call must refresh the app token before it can succeed.
        server.expireToken("app");

        new AppSettingsPresenter().getApplyNowReferAFriendConfig(new AppSettingsPresenter.ApplyNowReferAFriendConfigListener() {
            @Override
            public void onSuccessGetApplyNowReferAFriendConfig() {
                result[0] = "stored";
            }

            @Override
            public void onFailedGetApplyNowReferAFriendConfig(String msg) {
                result[0] = msg;
            }
        });
        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        assertEquals("stored", result[0]);
        // These preference reads show the presenter persisted each referral setting under its own
        // key.
        assertTrue(app.preferenceHelper.getBoolean("allow_staffing_referral_url"));
        assertEquals("jobs.example/refer?secure_token=t1", app.preferenceHelper.getString("staffing_referral_url"));
        assertEquals("Refer us", app.preferenceHelper.getString("refer_us_menu"));

        result[0] = null;
        new AppSettingsPresenter().getTwilioNumber(new AppSettingsPresenter.TwilioNumberListener() {
            @Override
            public void onSuccessGetTwilioNumber(String twilioNumber) {
                result[0] = twilioNumber;
            }

            @Override
            public void onFailedGetTwilioNumber(String msg) {
                // The "failed: " prefix keeps a failure message from ever equalling the expected
                // number.
                result[0] = "failed: " + msg;
            }
        });
        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        assertEquals("+15550100", result[0]);
    }

    /** FCM can't reach Google here: records the topic requests instead. */
    @Implements(FirebaseMessaging.class)
    public static class ShadowFirebaseMessaging {
        /**
         * Static because Robolectric creates the shadow instance, so the test reaches the list
         * through the class and clears it first; "+" marks a subscribe and "-" an unsubscribe.
         */
        static final List<String> requests = new ArrayList<>();

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            requests.add("+" + topic);
            // A completed task lets callers' completion listeners run without a network.
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> unsubscribeFromTopic(String topic) {
            requests.add("-" + topic);
            return Tasks.forResult(null);
        }
    }

    @Test
    @Config(shadows = ShadowFirebaseMessaging.class)
    public void officeNotificationGroupSubscribesToTheServersTopicsAndLeavesOldTeams() {
        // Office group "5" and teams "7" and "8" become topics; the local user is replaced so the
        // presenter asks the server about "u-office".
        Map<String, Object> record = new HashMap<>();
        record.put("office_group_id", "5");
        record.put("team_ids", Arrays.asList("7", "8"));
        server.users.put("u-office", record);
        User user = new User();
        user.setUserID("u-office");
        app.getDBAccess().clearUser();
        app.getDBAccess().storeUser(user);
        List<String> requests = ShadowFirebaseMessaging.requests;
        requests.clear();

        new AddUserToOfficeNotifGroupPresenter().addUserToNotificationOfficeGroup(app);
        // The preference flag shows the presenter finished its run.
        assertTrue(TestBackend.waitFor(() -> app.preferenceHelper.getBoolean("added_user_to_office_notification_group")));
        TestBackend.waitFor(() -> requests.size() == 3);
        // The office group topic comes first, then the teams in the server's order, each formatted
        // as dreamteam-<id>-android.
        assertEquals("[+dreamteam-5-android, +dreamteam-7-android, +dreamteam-8-android]", requests.toString());

        requests.clear();
        // The server keeps this same map, so the change is seen on the next call: team 7 is
        // dropped and must be unsubscribed after groups 5 and 8 are subscribed again.
        record.put("team_ids", Arrays.asList("8"));
        new AddUserToOfficeNotifGroupPresenter().addUserToNotificationOfficeGroup(app);
        TestBackend.waitFor(() -> requests.size() == 3);
        assertEquals("[+dreamteam-5-android, +dreamteam-8-android, -dreamteam-7-android]", requests.toString());
    }
}
