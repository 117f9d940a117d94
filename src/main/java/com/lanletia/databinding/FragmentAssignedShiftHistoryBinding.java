/*
 * Binding for the assigned shift history list. bind wraps an inflated root, and the private
 * constructor finds the swipe-to-refresh layout, the list, the progress bar and the no-shift text
 * by id once. A field is left null when the layout lacks its id.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanletia.R;

/**
 * Binding of fragment_assigned_shift_history.
 */
public class FragmentAssignedShiftHistoryBinding extends ViewDataBinding {
    public final SwipeRefreshLayout swipeLayout;
    public final RecyclerView rvShiftHistory;
    public final ProgressBar progressBar;
    public final TextView tvNoShift;

    private FragmentAssignedShiftHistoryBinding(View root) {
        super(root);
        swipeLayout = root.findViewById(R.id.swipe_layout);
        rvShiftHistory = root.findViewById(R.id.rv_shift_history);
        progressBar = root.findViewById(R.id.progress_bar);
        tvNoShift = root.findViewById(R.id.tv_no_shift);
    }

    public static FragmentAssignedShiftHistoryBinding bind(View view) {
        return new FragmentAssignedShiftHistoryBinding(view);
    }
}
