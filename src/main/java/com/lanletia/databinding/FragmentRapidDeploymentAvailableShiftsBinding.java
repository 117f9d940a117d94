/*
 * Wraps an inflated available-shifts screen: a sort row with a total-jobs label and view-by and
 * sort-by buttons, a horizontal date picker, a swipe-to-refresh list of shifts and a progress bar.
 * bind passes the root to the constructor, which resolves each view once by id, so callers use the
 * fields instead of repeated lookups.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.lanletia.R;

/**
 * Binding of fragment_rapid_deployment_available_shifts.
 */
public class FragmentRapidDeploymentAvailableShiftsBinding extends ViewDataBinding {
    public final LinearLayout parent;
    public final FrameLayout subParent;
    public final LinearLayout llSort;
    public final TextView tvTotalJob;
    public final Button btnViewBy;
    public final Button btnSortBy;
    public final HorizontalPicker datePicker;
    public final SwipeRefreshLayout swipeLayout;
    public final RecyclerView rvAvailableShift;
    public final ProgressBar progressBar;

    /**
     * Lookups search the subtree of root, so root must be the layout's own root; an id not found
     * leaves that field null.
     */
    private FragmentRapidDeploymentAvailableShiftsBinding(View root) {
        super(root);
        parent = root.findViewById(R.id.parent);
        subParent = root.findViewById(R.id.sub_parent);
        llSort = root.findViewById(R.id.ll_sort);
        tvTotalJob = root.findViewById(R.id.tv_total_job);
        btnViewBy = root.findViewById(R.id.btn_view_by);
        btnSortBy = root.findViewById(R.id.btn_sort_by);
        datePicker = root.findViewById(R.id.date_picker);
        swipeLayout = root.findViewById(R.id.swipe_layout);
        rvAvailableShift = root.findViewById(R.id.rv_available_shift);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    /**
     * No check is made on the view's type or content.
     */
    public static FragmentRapidDeploymentAvailableShiftsBinding bind(View view) {
        return new FragmentRapidDeploymentAvailableShiftsBinding(view);
    }
}
