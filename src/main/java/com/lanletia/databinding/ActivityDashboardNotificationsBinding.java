/*
 * Binding for the dashboard notifications screen. bind looks up the back icon, the toolbar and the
 * notification list by id under the given root. The private constructor fills the fields once, so
 * bind is the only way to create one.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;

/**
 * Data binding for the activity_dashboard_notifications layout (no variables).
 */
public class ActivityDashboardNotificationsBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RelativeLayout rlToolbar;

    @NonNull
    public final RecyclerView rvNotification;

    /**
     * Uses findViewById with no check, so an id absent from the layout leaves its field null.
     */
    private ActivityDashboardNotificationsBinding(@NonNull View root) {
        super(root);
        ivBack = root.findViewById(R.id.iv_back);
        rlToolbar = root.findViewById(R.id.rl_toolbar);
        rvNotification = root.findViewById(R.id.rv_notification);
    }

    @NonNull
    public static ActivityDashboardNotificationsBinding bind(@NonNull View view) {
        return new ActivityDashboardNotificationsBinding(view);
    }
}
