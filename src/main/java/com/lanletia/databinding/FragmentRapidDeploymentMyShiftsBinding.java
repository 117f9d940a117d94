/*
 * Wraps the my-shifts screen: a total-jobs label, a view-by button, a horizontal date picker, a
 * swipe-to-refresh list of shifts, a progress bar and a no-shift label. bind passes the root to
 * the constructor, which finds each view once by id, so screens read the fields.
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
 * Binding of fragment_rapid_deployment_my_shifts.
 */
public class FragmentRapidDeploymentMyShiftsBinding extends ViewDataBinding {
    public final LinearLayout parent;
    public final FrameLayout subParent;
    public final TextView tvTotalJob;
    public final Button btnViewBy;
    public final HorizontalPicker datePicker;
    public final SwipeRefreshLayout swipeLayout;
    public final RecyclerView rvMyShift;
    public final ProgressBar progressBar;
    public final TextView tvNoShift;

    /**
     * Unlike the available-shifts binding there is no sort row or sort button, but there is an
     * empty-state label; an id absent under root leaves its field null.
     */
    private FragmentRapidDeploymentMyShiftsBinding(View root) {
        super(root);
        parent = root.findViewById(R.id.parent);
        subParent = root.findViewById(R.id.sub_parent);
        tvTotalJob = root.findViewById(R.id.tv_total_job);
        btnViewBy = root.findViewById(R.id.btn_view_by);
        datePicker = root.findViewById(R.id.date_picker);
        swipeLayout = root.findViewById(R.id.swipe_layout);
        rvMyShift = root.findViewById(R.id.rv_my_shift);
        progressBar = root.findViewById(R.id.progress_bar);
        tvNoShift = root.findViewById(R.id.tv_no_shift);
    }

    public static FragmentRapidDeploymentMyShiftsBinding bind(View view) {
        return new FragmentRapidDeploymentMyShiftsBinding(view);
    }
}
