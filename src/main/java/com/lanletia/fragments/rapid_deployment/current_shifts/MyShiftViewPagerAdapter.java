/*
 * Creates the two tabs on demand, making a new fragment each time ViewPager2 asks for a position.
 * Any position other than 0 yields the job offer page, and the count is fixed at two.
 */
package com.lanletia.fragments.rapid_deployment.current_shifts;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanletia.fragments.rapid_deployment.available_shifts.AvailableShiftsFragment;
import com.lanletia.fragments.rapid_deployment.shift_offers.JobOfferFragment;

/**
 * The two pages of ShiftsBaseFragment: 0 available shifts, 1 job offers.
 */
public class MyShiftViewPagerAdapter extends FragmentStateAdapter {

    public MyShiftViewPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? new AvailableShiftsFragment() : new JobOfferFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
