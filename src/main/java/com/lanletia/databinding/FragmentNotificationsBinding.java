/*
 * Holds the views of the notifications screen: a toolbar with hamburger, profile and close icons,
 * a list of notifications, a progress bar and a count label. inflate builds the layout and hands
 * its root to bind, which wraps it. The constructor then looks each view up once, so callers reach
 * them through the fields.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanletia.R;

/**
 * Binding for the fragment_notifications layout, whose root is a LinearLayout.
 */
public final class FragmentNotificationsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout toolbar;

    @NonNull
    public final ImageView ivHamburger;

    @NonNull
    public final ImageView ivProfile;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final RecyclerView rvNotification;

    @NonNull
    public final ProgressBar pbNotifications;

    @NonNull
    public final TextView tvNotificationCount;

    /**
     * Each lookup searches the whole tree under rootView; an id missing from the layout leaves its
     * field null despite the annotation.
     */
    private FragmentNotificationsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        ivHamburger = rootView.findViewById(R.id.iv_hamburger);
        ivProfile = rootView.findViewById(R.id.iv_profile);
        ivClose = rootView.findViewById(R.id.iv_close);
        rvNotification = rootView.findViewById(R.id.rv_notification);
        pbNotifications = rootView.findViewById(R.id.pb_notifications);
        tvNotificationCount = rootView.findViewById(R.id.tv_notification_count);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with false lets the root take layout params from parent without
        // adding it; it is added by hand below only when asked.
        View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNotificationsBinding bind(@NonNull View rootView) {
        // The cast requires the layout's root to be a LinearLayout; any other view throws
        // ClassCastException.
        return new FragmentNotificationsBinding((LinearLayout) rootView);
    }
}
