/*
 * Wraps the screen that holds the available shifts and job offers tabs: a tab strip over a pager,
 * both resolved once by id when bind runs.
 */
package com.lanletia.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanletia.R;

/**
 * Binding of fragment_shifts: the available shifts / job offers tabs.
 */
public class FragmentShiftsBinding extends ViewDataBinding {
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    /**
     * A missing id leaves its field null.
     */
    private FragmentShiftsBinding(View root) {
        super(root);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public static FragmentShiftsBinding bind(View view) {
        return new FragmentShiftsBinding(view);
    }
}
