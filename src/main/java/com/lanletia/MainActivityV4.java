/*
 * The onCreate method counts fresh launches in the preferences and loads the stored user. If no
 * user is stored, it first creates an anonymous one through CreateUserPresenter. Either path ends
 * in initNavigation, which sets the navigation graph and may open a screen carried by a push.
 * Fragments talk back through the public fields: each one sets the matching listener, then calls
 * callAppSettingPresenter or callProfileSettingPresenter. The reply goes to whichever listener is
 * set when the response arrives. App settings are kept after the first success and can be served
 * again without a network call.
 */
package com.lanletia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.lanletia.fragments.rapid_deployment.profile.view_model.ProfileViewModel;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.MemberItem;
import com.lanletia.models.User;
import com.lanletia.network.Consts;
import com.lanletia.presenter.CreateUserPresenter;
import com.lanletia.presenter.MainApiCallback;
import com.lanletia.presenter.ProfileInfoPresenter;

import java.util.HashMap;

/**
 * The launcher: a drawer around the navigation host whose start page is the dashboard. The
 * fragments reach it through instance; it loads the app settings and the member profile for them.
 */
public class MainActivityV4 extends AppCompatActivity {

    /**
     * Assigned in every onCreate and never cleared, so after a recreate it points at the newest
     * activity.
     */
    public static MainActivityV4 instance;
    /** The extra of a tapped push's notification: the screen to open once the app has started. */
    public static final String PUSH_SCREEN = "push_screen";

    public interface OnGetAppSettingListener {
        void onSuccessGetAppSetting(AppSettingsResponse res);

        void onFailedGetAppSetting();
    }

    public interface OnGetUserProfileListener {
        void onSuccessGetUserProfile(MemberItem memberItem);

        void onFailedGetUserProfile(String msg);
    }

    public interface AcceptOnDemandJobOfferListener {
        /** result 1 = accepted, 2 = declined. */
        void onAcceptJobOffer(int result);
    }

    /**
     * Called without a null check, so it must be set before callAppSettingPresenter runs and must
     * still be set when the queued response returns.
     */
    public OnGetAppSettingListener onGetAppSettingListener;
    /**
     * Must be non-null when ProfileInfoPresenter answers, because both callbacks call it directly.
     */
    public OnGetUserProfileListener onGetUserProfileListener;
    public AcceptOnDemandJobOfferListener acceptOnDemandJobOfferListener;
    public ProfileViewModel profileViewModel;
    public User user;
    public boolean isProfileReminderShown = false;
    /** Firestore document id to notification type of every notification not yet cleared. */
    public HashMap<String, String> fireStoreNotifications = new HashMap<>();
    private DrawerLayout drawerLayout;
    private AppSettingsResponse appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_v4);
        drawerLayout = findViewById(R.id.drawer_layout);
        profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        // The bundle is null only on a fresh start, so a rotation or a state restore does not
        // count as an app open. For example, a stored 4 becomes 5.
        if (savedInstanceState == null) {
            PreferenceHelper preferenceHelper = AppController.getInstance().preferenceHelper;
            preferenceHelper.save("app_opened_counter", preferenceHelper.getInt("app_opened_counter") + 1);
        }
        user = AppController.getInstance().getDBAccess().getUser();
        // A stored user lets navigation start at once. Without one, nothing is shown until the
        // create request finishes.
        if (user != null) {
            initNavigation();
        } else {
            // first launch: the dashboard reads the stored user, so it starts once the anonymous
            // user is created
            new CreateUserPresenter(this, new CreateUserPresenter.OnCreateUserListener() {
                @Override
                public void onSuccessCreateUser() {
                    user = AppController.getInstance().getDBAccess().getUser();
                    initNavigation();
                }

                @Override
                public void onFailedCreateUser(String errorMessage) {
                    // Passes finish as the dialog's action, so the screen closes from the dialog
                    // instead of showing navigation without a user.
                    Commons.displayMaterialAlertDialog(MainActivityV4.this, getString(R.string.error),
                            errorMessage, true, MainActivityV4.this::finish);
                }
            });
        }
    }

    private void initNavigation() {
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The start destination is created when the graph is set, so the dashboard appears only
        // from this point, after a user is stored.
        navHostFragment.getNavController().setGraph(R.navigation.nav_graph_main);
        // The extra is an Intent, not a string, and it is started on top of the dashboard once
        // navigation exists.
        Intent screen = getIntent().getParcelableExtra(PUSH_SCREEN);
        if (screen != null) {
            // The extra is dropped from the activity's own intent, so a later initNavigation with
            // the same intent finds nothing to open a second time.
            getIntent().removeExtra(PUSH_SCREEN);
            startActivity(screen);
        }
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Loads the app settings; with isReload false the ones loaded before are handed on again. */
    public void callAppSettingPresenter(boolean isReload) {
        // Example: the first call with false and nothing cached still fetches. A second call with
        // false answers at once and synchronously from the cache. A call with true always fetches
        // and replaces the cache on success.
        if (!isReload && appSettings != null) {
            onGetAppSettingListener.onSuccessGetAppSetting(appSettings);
            return;
        }
        RetrofitRequest.getInstance(this).getApi().getAppSettings(Consts.COMPANY_ID).enqueue(new MainApiCallback<AppSettingsResponse>(this) {
            @Override
            protected void onSuccess(AppSettingsResponse res) {
                // Only a successful response is cached. A failure keeps whatever settings were
                // cached before and just reports the failure.
                appSettings = res;
                onGetAppSettingListener.onSuccessGetAppSetting(res);
            }

            @Override
            protected void onFailed(String msg) {
                onGetAppSettingListener.onFailedGetAppSetting();
            }
        });
    }

    /**
     * Every call asks ProfileInfoPresenter again. Unlike the app settings, no member profile is
     * cached here.
     */
    public void callProfileSettingPresenter(boolean isReload) {
        new ProfileInfoPresenter(this).getUserInfo(new ProfileInfoPresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(MemberItem item) {
                onGetUserProfileListener.onSuccessGetUserProfile(item);
            }

            @Override
            public void onFailedGetProfile(String msg) {
                onGetUserProfileListener.onFailedGetUserProfile(msg);
            }
        });
    }

    public void openProfilePage() {
        startActivity(new Intent(this, ProfileActivity.class));
    }
}
