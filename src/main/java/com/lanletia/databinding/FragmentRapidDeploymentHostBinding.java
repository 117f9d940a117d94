/*
 * Wraps the shift dashboard host screen, exposing its tab strip and the pager beneath it; bind
 * resolves both by id from the given root once.
 */
package com.lanletia.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanletia.R;

/**
 * Binding of fragment_rapid_deployment_host: the shift dashboard's tabs.
 */
public class FragmentRapidDeploymentHostBinding extends ViewDataBinding {
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    /**
     * A missing id leaves that field null, since findViewById finds nothing.
     */
    private FragmentRapidDeploymentHostBinding(View root) {
        super(root);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public static FragmentRapidDeploymentHostBinding bind(View view) {
        return new FragmentRapidDeploymentHostBinding(view);
    }
}
