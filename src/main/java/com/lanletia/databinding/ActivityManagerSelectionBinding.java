/*
 * View binding for the manager selection screen. inflate builds the layout without a parent and
 * passes it to bind. bind looks up the five child views by id and fails on the first one missing.
 * getRoot returns the LinearLayout root for the caller to place, for example as activity content.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanletia.R;

/**
 * Binding for the activity_manager_selection layout, whose root is a LinearLayout.
 */
public final class ActivityManagerSelectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView rvManager;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final TextView tvNoManager;

    private ActivityManagerSelectionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
            @NonNull ProgressBar progress, @NonNull RecyclerView rvManager,
            @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvNoManager) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.progress = progress;
        this.rvManager = rvManager;
        this.swipeRefresh = swipeRefresh;
        this.tvNoManager = tvNoManager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityManagerSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the layout is inflated on its own, so the
        // root's layout_ attributes are not applied against any parent.
        return bind(inflater.inflate(R.layout.activity_manager_selection, null, false));
    }

    @NonNull
    public static ActivityManagerSelectionBinding bind(@NonNull View rootView) {
        // Holds the id being checked, so after a break it still names the view that was missing.
        int id;
        // The labeled block lets every failed lookup jump to the single error path. Reaching the
        // return means all five views were found.
        missingId: {
            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.rv_manager;
            RecyclerView rvManager = ViewBindings.findChildViewById(rootView, id);
            if (rvManager == null) {
                break missingId;
            }

            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.tv_no_manager;
            TextView tvNoManager = ViewBindings.findChildViewById(rootView, id);
            if (tvNoManager == null) {
                break missingId;
            }

            // The cast assumes the view passed to bind is the layout's LinearLayout root. Any
            // other view type throws ClassCastException here.
            return new ActivityManagerSelectionBinding((LinearLayout) rootView, ivBack, progress,
                    rvManager, swipeRefresh, tvNoManager);
        }
        // getResourceName gives the package-qualified name, in the form package:id/name, which
        // goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Reported as a NullPointerException that names the id, so a layout lacking one of these
        // views fails when bound rather than on first use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
