/*
 * Hosts a two-tab pager whose first tab shows available shifts and whose second shows job offers,
 * and acts as the hub for on-demand shift pushes. When its view is created it stores itself in the
 * static instance and copies any shift id waiting on the host activity. It then sets up the tabs
 * and the offer badge, and registers a messaging-service callback that asks both tab listeners to
 * refresh. Other screens reach those listeners through instance, which onDestroyView clears.
 */
package com.lanletia.fragments.rapid_deployment.available_shifts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lanletia.R;
import com.lanletia.databinding.FragmentShiftsBinding;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.current_shifts.MyShiftViewPagerAdapter;

public class ShiftsBaseFragment extends Fragment {

    private static final String TAG = "ShiftsBaseFragment";

    private FragmentShiftsBinding b;

    public interface AvailableShiftNotificationListener {
        void onRefreshData();
    }

    /**
     * Assigned from outside this class; each stays null until then, and the push callback skips a
     * null one.
     */
    public AvailableShiftNotificationListener availableShiftNotificationListener;

    public interface JobOfferNotificationListener {
        void onRefreshData();
    }

    public JobOfferNotificationListener jobOfferNotificationListener;
    public String shiftIdFromNotification;
    public static ShiftsBaseFragment instance;

    public ShiftsBaseFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_shifts, container, false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instance = this;

        // Copied only when the host has an id, so a value recorded earlier is not overwritten with
        // null.
        if (ShiftHostActivity.instance.shiftId != null) {
            shiftIdFromNotification = ShiftHostActivity.instance.shiftId;
        }

        initViewPagerAdapter();

        // LISTEN TO ON-DEMAND SHIFT PUSH NOTIFICATION
        LanleTiaMessagingService.onDemandPushNotificationListener = i -> {

            if (availableShiftNotificationListener != null) {
                availableShiftNotificationListener.onRefreshData();
            }

            if (jobOfferNotificationListener != null) {
                jobOfferNotificationListener.onRefreshData();
            }
        };
    }

    private void initViewPagerAdapter() {
        MyShiftViewPagerAdapter viewPagerAdapter = new MyShiftViewPagerAdapter(this);
        b.viewPager.setAdapter(viewPagerAdapter);
        // Swiping is off, so the page changes only through the tabs or switchToShiftOffer.
        b.viewPager.setUserInputEnabled(false);

        new TabLayoutMediator(b.tabLayout, b.viewPager, (tab, position) -> {
            // Position 0 gets the available shifts label and every other position the job offers
            // label.
            tab.setText(position == 0 ? getString(R.string.available_shifts) : getString(R.string.job_offers));
        }).attach();

        // Runs after attach, once the mediator has created the tabs, so tab 1 exists for the
        // badge.
        updateBadgeCount();
    }

    @Override
    public void onDestroyView() {
        // a newer view may have taken both over already
        if (instance == this) {
            instance = null;
            LanleTiaMessagingService.onDemandPushNotificationListener = null;
        }
        super.onDestroyView();
    }

    public void switchToShiftOffer () {
        // Index 1 is the job offers tab; the null check covers a tab layout that has no second tab
        // yet.
        TabLayout.Tab tab = b.tabLayout.getTabAt(1);
        if (tab != null) tab.select();
    }

    public void updateBadgeCount() {
        Log.d(TAG, "updateBadgeCount: " + ShiftHostActivity.instance.shiftOfferCount);
        // A positive offer count appears as a number badge on the job offers tab; zero or a
        // negative count removes the badge.
        if (ShiftHostActivity.instance.shiftOfferCount > 0) {
            b.tabLayout.getTabAt(1).getOrCreateBadge().setNumber(ShiftHostActivity.instance.shiftOfferCount);
        } else {
            b.tabLayout.getTabAt(1).removeBadge();
        }
    }
}
