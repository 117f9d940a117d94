/*
 * Hosts the on-demand shift pages and holds the state they share. The static instance lets child
 * fragments reach the profile, the device position, the offer flags and the listeners kept in
 * public fields. onCreate reads the intent extras and starts a device location lookup. It then
 * either loads the account from the server or builds the navigation graph at once. loadProfile
 * calls itself again after a successful token refresh when the session has expired. On success it
 * either shows the profile text or opens the graph. Pages show or hide the header buttons through
 * showProfileBtn and hideButtons.
 */
package com.lanletia.fragments.rapid_deployment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.DeviceCoordinate;
import com.lanletia.helpers.PreferenceHelper;

/**
 * Hosts the on-demand shift screens. With a "profile" extra it opens the shift dashboard (the
 * offer page first with "assign_shift"), with "is_profile_page" it shows the on-demand profile,
 * and with neither the dashboard of the stored shift account, or the sign-up
 * (email_verification_fragment) when there is none.
 */
public class ShiftHostActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the most recently created screen. Fragments such as the sign-up page
     * write the profile through it.
     */
    public static ShiftHostActivity instance;
    public Profile profile;
    /**
     * Null until the location lookup reports back, and it stays null if the lookup fails.
     */
    public LatLng deviceLatLng;
    /**
     * Set here only from the "assign_shift" extra; the other flags and the count are left for the
     * pages to fill.
     */
    public boolean hasJobOffer;
    public boolean hasShift;
    public int shiftOfferCount;
    /** The shift of the push that opened this screen ("shift_id"); "is_new_shift" for a new one. */
    public String shiftId;
    public boolean isNewShift;
    /**
     * A page must set this before the history button is tapped, because the click calls it
     * directly.
     */
    public ShiftHistoryListener shiftHistoryListener;
    public AcceptShiftOfferListener acceptShiftOfferListener;
    private View btnHistory;
    private View btnProfile;
    private TextView tvProfile;

    public interface ShiftHistoryListener {
        void onOpenHistory();
    }

    public interface AcceptShiftOfferListener {
        void onAcceptShiftOffer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_shift_host);
        btnHistory = findViewById(R.id.btn_shift_history);
        btnProfile = findViewById(R.id.btn_shift_profile);
        tvProfile = findViewById(R.id.tv_shift_profile);
        btnHistory.setOnClickListener(v -> shiftHistoryListener.onOpenHistory());
        // Toggles the profile text: it is shown when hidden and hidden when shown.
        btnProfile.setOnClickListener(v -> showProfile(tvProfile.getVisibility() != View.VISIBLE));

        profile = (Profile) getIntent().getSerializableExtra("profile");
        if (savedInstanceState != null) {
            // A recreated screen keeps the profile it had (e.g. from sign-up); its restored pages read it.
            profile = (Profile) savedInstanceState.getSerializable("profile");
        }
        hasJobOffer = getIntent().getBooleanExtra("assign_shift", false);
        shiftId = getIntent().getStringExtra("shift_id");
        isNewShift = getIntent().getBooleanExtra("is_new_shift", false);
        // The result arrives later, so pages created in this onCreate may still see a null
        // deviceLatLng.
        new DeviceCoordinate().init(this, new DeviceCoordinate.DeviceCoordinateListener() {
            @Override
            public void onSuccessGetLongLat(LatLng latLng) {
                deviceLatLng = latLng;
            }

            @Override
            public void onFailureGetLongLat(String errorMsg) {
            }
        });

        // Opened without a profile (e.g. from a push), a stored shift account is loaded for the dashboard.
        if (getIntent().getBooleanExtra("is_profile_page", false)
                || (profile == null && PreferenceHelper.getInstance(this).getString(ProfilePresenter.TOKEN_KEY) != null)) {
            // For example, no extras and a stored token load the account first. No extras and no
            // token go straight to openShifts, which starts at sign-up.
            loadProfile();
        } else {
            openShifts();
        }
    }

    private void openShifts() {
        // Inflating the graph by hand lets the start destination be changed before setGraph shows
        // the first page.
        NavController navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_shift)).getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.shift_nav_graph);
        // Without a profile the sign-up page comes first; otherwise the graph's own start
        // destination is kept.
        if (profile == null) {
            graph.setStartDestination(R.id.email_verification_fragment);
        }
        navController.setGraph(graph);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore it after recreation, taking precedence over the
        // intent's profile extra.
        outState.putSerializable("profile", profile);
    }

    /**
     * Runs asynchronously. On session expiry it refreshes the token and calls itself again, so
     * each expiry followed by a successful refresh repeats the request.
     */
    private void loadProfile() {
        new ProfilePresenter(this).getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile account) {
                profile = account;
                // The same extra that sent onCreate here decides the outcome. On the profile page
                // the navigation graph is never set, and only the profile text is shown.
                if (getIntent().getBooleanExtra("is_profile_page", false)) {
                    showProfile(true);
                } else {
                    openShifts();
                }
            }

            @Override
            public void onFailedGetAccountInfo(String msg) {
                showMsgDialog(msg);
            }

            @Override
            public void onSessionExpired() {
                new ShiftPresenter(ShiftHostActivity.this).refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
                    @Override
                    public void onSuccessRefreshToken() {
                        loadProfile();
                    }

                    @Override
                    public void onFailedRefreshToken(String failedMsg) {
                        showMsgDialog(failedMsg);
                    }
                });
            }
        });
    }

    public void showProfileBtn() {
        btnProfile.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a non-null profile when show is true. The text is rebuilt each time it is shown, and
     * hiding it leaves the text as it was.
     */
    private void showProfile(boolean show) {
        if (show) {
            tvProfile.setText(getString(R.string.shift_profile, profile.getName(), profile.getEmail(), profile.getIndustry(),
                    getString(profile.isAccountVerified() ? R.string.account_verified : R.string.account_not_verified)));
        }
        tvProfile.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideButtons() {
        btnProfile.setVisibility(View.GONE);
        btnHistory.setVisibility(View.GONE);
        tvProfile.setVisibility(View.GONE);
    }

    public void showMsgDialog(String msg) {
        // Shown with an empty title, and its closing action does nothing.
        Commons.displayMaterialAlertDialog(this, "", msg, true, () -> {
        });
    }

    /** The last job offer was answered: the caller (NotificationsFragment) clears its offer notice. */
    public void onSuccessAcceptDeclineJobOffer() {
        // Only sets the result code; the screen stays open until the user leaves it.
        setResult(RESULT_OK);
    }
}
