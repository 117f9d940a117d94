/*
 * Shows a two-tab dashboard, with assigned shifts at position 0 and available shifts at position
 * 1, on a ViewPager2 linked to a TabLayout, and chooses the opening tab from server data. Once the
 * view exists it sets up the activity's profile button and history listener, builds the pager,
 * then requests assigned shifts; that callback starts the job-offer request, so the tab is chosen
 * in two steps and the second can change the first. State is shared between this fragment's fields
 * and ShiftHostActivity.instance (profile, hasJobOffer, hasShift, shiftOfferCount). Account
 * loading and token refresh call each other to retry after an expired session.
 */
package com.lanletia.fragments.rapid_deployment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.tabs.TabLayoutMediator;
import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentHostBinding;
import com.lanletia.fragments.rapid_deployment.available_shifts.ShiftsBaseFragment;
import com.lanletia.fragments.rapid_deployment.current_shifts.MyShiftsFragment;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.Commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShiftDashboard extends Fragment {

    private static final String TAG = "ShiftDashboard";
    private FragmentRapidDeploymentHostBinding binding;
    private Context context;
    private NavController navController;
    /**
     * Written by the assigned-shift callback and read by the job-offer callback;
     * checkIfHasJobOffer is started only from inside the first callback, so it always sees the
     * value already computed there.
     */
    boolean hasShift = false;
    private Profile profile;
    /*
     * Adapter to populate tabs
     */
    ViewPagerAdapter adapter;
    /**
     * Maps a tab position to its page; openJobOfferPage looks up key 1 directly, so the keys must
     * keep matching the tab positions used in the mediator.
     */
    HashMap<Integer, Fragment> fragmentHashMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_host, container, false);
        // Kept for the presenters and dialogs created later in the callbacks.
        context = binding.getRoot().getContext();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);

        // Setup Profile Image Button
        ShiftHostActivity.instance.showProfileBtn();
        // Taken from the activity when the view is created; getUserAccount later overwrites it
        // here and on the activity together.
        this.profile = ShiftHostActivity.instance.profile;

        // Open Shift History Page
        ShiftHostActivity.instance.shiftHistoryListener = () -> {
            navController.navigate(R.id.action_dashboard_to_history_fragment);
        };

        // Setup viewpager
        initViewPagerAdapter();

        // Check if user has assigned shift.
        switcherToMyShift();
    }

    /**
     * Asks for assigned shifts and decides whether the My Shifts tab should open; it always goes
     * on to checkIfHasJobOffer, which may pick a different tab.
     */
    private void switcherToMyShift(){
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.getAssignedShift(null, new ShiftPresenter.AssignedShiftListener() {
            @Override
            public void onSuccessGetAssignedShift(List<Shift> shiftList) {
                if (isAdded()){
                    /*
                     If user has assigned shift,
                     Switch to My Shift Tab
                     */
                    hasShift = false;
                    for(Shift shift : shiftList){
                        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            Date endDate = isoDateFormat.parse(shift.getEndDate());
                            // Formatting today and parsing it back drops the time of day, so both
                            // sides are midnight and a shift whose end date is today still counts
                            // as current.
                            long currentTimestamp = isoDateFormat.parse(isoDateFormat.format(new Date())).getTime();
                            if (endDate.getTime() >= currentTimestamp) {
                                hasShift = true;
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "hasShift: " + hasShift);
                    // A pending job offer on the activity wins over an assigned shift; the flag is
                    // cleared so it is handled once.
                    if (ShiftHostActivity.instance.hasJobOffer){
                        ShiftHostActivity.instance.hasJobOffer = false;
                        openJobOfferPage();
                    }
                    else if (hasShift){
                        // Select My Shift Tab
                        ShiftHostActivity.instance.hasShift = true;
                        binding.tabLayout.getTabAt(0).select();
                    }
                    // Runs in every branch, but it only changes the tab when no current shift was
                    // found.
                    checkIfHasJobOffer();
                }
            }

            @Override
            public void onFailedGetAssignedShift(String msg) {}
        });
    }

    private void checkIfHasJobOffer(){
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.getJobOffers(null, new ShiftPresenter.JobOfferListener() {
            @Override
            public void onSuccessGetJobOffer(List<Shift> shiftList) {
                if (isAdded()){
                    boolean hasJobOffer = false;
                    // Reset before recounting so repeated responses do not add up; for example,
                    // three offers of which one ended yesterday give a count of 2.
                    ShiftHostActivity.instance.shiftOfferCount = 0;
                    for(Shift shift : shiftList){
                        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            Date endDate = isoDateFormat.parse(shift.getEndDate());
                            long currentTimestamp = isoDateFormat.parse(isoDateFormat.format(new Date())).getTime();
                            if (endDate.getTime() >= currentTimestamp) {
                                // Count offers that have not ended yet
                                hasJobOffer = true;
                                ShiftHostActivity.instance.shiftOfferCount += 1;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Error: " + e.getMessage());
                        }
                    }

                    Log.d(TAG, "hasJobOffer: " + hasJobOffer);

                    // With a current shift the My Shifts selection made earlier is kept; otherwise
                    // the available tab opens, on its offer view if any offer has not ended.
                    if (!hasShift){
                        if (hasJobOffer){
                            openJobOfferPage();
                        }
                        else{
                            binding.tabLayout.getTabAt(1).select();
                        }
                    }
                }
            }

            @Override
            public void onFailedGetJobOffer(String msg) {
                // Failure leaves the pager on whatever tab it already shows.
                if (!isAdded()) return;
            }
        });
    }

    private void openJobOfferPage(){
        // The cast depends on initViewPagerAdapter storing a ShiftsBaseFragment under key 1;
        // before that map exists this line cannot run.
        ShiftsBaseFragment shiftOpenFragment = (ShiftsBaseFragment) fragmentHashMap.get(1);
        if (shiftOpenFragment != null) {
            binding.tabLayout.getTabAt(1).select();
            // The page's methods run 1000 ms after its tab is selected rather than straight away.
            new Handler().postDelayed(() -> {
                shiftOpenFragment.switchToShiftOffer();
                shiftOpenFragment.updateBadgeCount();
            }, 1000);
        }
    }

    private void initViewPagerAdapter(){
        MyShiftsFragment myShiftsFragment     = new MyShiftsFragment();
        ShiftsBaseFragment shiftsOpenBaseFragment = new ShiftsBaseFragment();

        // Initialize fragment
        fragmentHashMap = new HashMap<>();
        fragmentHashMap.put(0, myShiftsFragment);
        fragmentHashMap.put(1, shiftsOpenBaseFragment);

        // Setup view pager
        adapter = new ViewPagerAdapter(this, fragmentHashMap);
        binding.viewPager.setAdapter(adapter);
        // Swiping is off, so the page changes only through the tab bar or the select() calls in
        // this class.
        binding.viewPager.setUserInputEnabled(false);

        // Setup viewpager with tablayout
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            String tabTitle = "";
            int id;
            if (position == 0) {
                tabTitle = getString(R.string.my_shifts);
                id = R.drawable.ic_my_shifts;
                tab.setIcon(ContextCompat.getDrawable(context, id));
            }
            else{
                tabTitle = getString(R.string.available_shifts);
                id = R.drawable.ic_available_shift;
                tab.setIcon(ContextCompat.getDrawable(context, id));
            }
            tab.setText(tabTitle);
        }).attach();
    }

    /**
     * Opens a progress dialog and loads the account, storing the profile on both the activity and
     * this fragment; on session expiry it refreshes the token, and a successful refresh calls this
     * method again.
     */
    private void getUserAccount(){
        Commons.showProgressDialog(binding.getRoot().getContext(), getString(R.string.please_wait));
        ProfilePresenter profilePresenter = new ProfilePresenter(binding.getRoot().getContext());
        profilePresenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                if (isAdded()){
                    Commons.hideProgressDialog();
                    ShiftHostActivity.instance.profile = profile;
                    ShiftDashboard.this.profile = profile;
                }
            }

            @Override
            public void onFailedGetAccountInfo(String msg) {
                if (isAdded()){
                    Commons.hideProgressDialog();
                }
            }

            @Override
            public void onSessionExpired() {
                // The progress dialog stays open during the refresh; refreshToken hides it only on
                // failure, and a successful retry opens a new one.
                if (isAdded()){
                    refreshToken();
                }
            }
        });
    }

    private void refreshToken(){
        ShiftPresenter authPresenter = new ShiftPresenter(context);
        authPresenter.refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if (isAdded()) getUserAccount();
            }

            @Override
            public void onFailedRefreshToken(String msg) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    // Hides the dialog still open from getUserAccount and shows the failure
                    // message with an empty title; only the exact text "User not found" leads to
                    // email verification.
                    Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {
                        // Redirect user to email verification if the user is not found
                        if (msg.equals("User not found")) {
                            navController.navigate(R.id.email_verification_fragment);
                        }
                    });
                }
            }
        });
    }
}
