/*
 * Wraps one available-shift row: a card with title, date, time, rate, location and distance texts,
 * progress indicators, and interested and view-details buttons. bind resolves every view once by
 * id. setShift then stores a shift and copies four of its texts into the row, and getShift returns
 * that stored shift so handlers can read which shift the row shows.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Shift;

/**
 * Binding of item_rapid_deployment_available_shift; setShift shows the shift's texts and keeps it.
 */
public class ItemRapidDeploymentAvailableShiftBinding extends ViewDataBinding {
    public final ProgressBar progress;
    public final CardView cardParent;
    public final TextView tvTitle;
    public final TextView tvDate;
    public final TextView tvTime;
    public final TextView tvRate;
    public final LinearLayout llLocation;
    public final TextView tvLocation;
    public final LinearLayout llDistance;
    public final TextView tvDistance;
    public final ProgressBar lottieDistance;
    public final CardView cardInterested;
    public final Button btnInterested;
    public final Button btnViewDetails;

    private ItemRapidDeploymentAvailableShiftBinding(View root) {
        super(root);
        progress = root.findViewById(R.id.progress);
        cardParent = root.findViewById(R.id.card_parent);
        tvTitle = root.findViewById(R.id.tv_title);
        tvDate = root.findViewById(R.id.tv_date);
        tvTime = root.findViewById(R.id.tv_time);
        tvRate = root.findViewById(R.id.tv_rate);
        llLocation = root.findViewById(R.id.ll_location);
        tvLocation = root.findViewById(R.id.tv_location);
        llDistance = root.findViewById(R.id.ll_distance);
        tvDistance = root.findViewById(R.id.tv_distance);
        lottieDistance = root.findViewById(R.id.lottie_distance);
        cardInterested = root.findViewById(R.id.card_interested);
        btnInterested = root.findViewById(R.id.btn_interested);
        btnViewDetails = root.findViewById(R.id.btn_view_details);
    }

    public static ItemRapidDeploymentAvailableShiftBinding bind(View view) {
        return new ItemRapidDeploymentAvailableShiftBinding(view);
    }

    /**
     * Null until setShift runs; each call replaces it, which matters when a recycled row is shown
     * for another shift.
     */
    private Shift shift;

    public Shift getShift() {
        return shift;
    }

    /**
     * shift must not be null, as its getters are called directly. Only title, time, rate and
     * location are written; tvDate, tvDistance and the other views keep whatever they last showed.
     */
    public void setShift(Shift shift) {
        this.shift = shift;
        tvTitle.setText(shift.getTitle());
        tvTime.setText(shift.time());
        tvRate.setText(shift.rate());
        tvLocation.setText(shift.getLocation());
    }
}
