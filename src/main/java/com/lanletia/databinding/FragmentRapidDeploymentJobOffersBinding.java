/*
 * Wraps the job-offers screen: a swipe-to-refresh container around the offers list and a progress
 * bar. bind hands the inflated root to the constructor, which looks each view up once by id.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanletia.R;

/**
 * Binding of fragment_rapid_deployment_job_offers.
 */
public class FragmentRapidDeploymentJobOffersBinding extends ViewDataBinding {
    public final SwipeRefreshLayout swipeLayout;
    public final RecyclerView rvJobOffers;
    public final ProgressBar progressBar;

    /**
     * root must be the layout's root; an id not found under it leaves its field null.
     */
    private FragmentRapidDeploymentJobOffersBinding(View root) {
        super(root);
        swipeLayout = root.findViewById(R.id.swipe_layout);
        rvJobOffers = root.findViewById(R.id.rv_job_offers);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    public static FragmentRapidDeploymentJobOffersBinding bind(View view) {
        return new FragmentRapidDeploymentJobOffersBinding(view);
    }
}
