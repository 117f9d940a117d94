/*
 * Serves dashboard pages from a map the caller supplies. The page count is the map's size, and
 * page i is the entry under key i, so the keys must run from 0 to size minus one without gaps.
 */
package com.lanletia.fragments.rapid_deployment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;

/**
 * Pages of the shift dashboard: page i is the fragment under key i.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {
    private final HashMap<Integer, Fragment> fragments;

    public ViewPagerAdapter(Fragment fragment, HashMap<Integer, Fragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
