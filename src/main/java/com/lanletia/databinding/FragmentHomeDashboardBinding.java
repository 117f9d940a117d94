/*
 * Binding for the home dashboard. bind passes the root to the private constructor, which resolves
 * each view through find, one by one in declaration order. The first absent id aborts construction
 * with an exception naming that id. The views form the toolbar, the notification and onboarding
 * cards, the message, on-demand, time keeping and refer-a-friend cards with their counters, and
 * the two notification lists with their count, empty text and progress bar.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lanletia.R;

/**
 * Binding for the fragment_home_dashboard layout, which has no variables. Every view is required,
 * so a built instance never holds a null field.
 */
public class FragmentHomeDashboardBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout toolbar;

    @NonNull
    public final ImageView ivHamburger;

    @NonNull
    public final ImageView ivProfile;

    @NonNull
    public final ImageView ivNotification;

    @NonNull
    public final TextView tvWelcome;

    @NonNull
    public final SwipeRefreshLayout swipeLayout;

    @NonNull
    public final MaterialCardView cardNotificationV2;

    /**
     * Declared as a plain View rather than a card type, so only View methods are available on it
     * without a cast.
     */
    @NonNull
    public final View cardNotification;

    @NonNull
    public final ImageView ivCloseNotification;

    @NonNull
    public final TextView tvNotificationLabel;

    @NonNull
    public final MaterialCardView cardOnboardingV2;

    @NonNull
    public final TextView tvOnboardingLabel;

    @NonNull
    public final MaterialCardView cardMessage;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final ImageView ivMessages;

    @NonNull
    public final TextView tvMessageCount;

    @NonNull
    public final MaterialCardView cardOndemand;

    @NonNull
    public final TextView tvOndemandLabel;

    @NonNull
    public final ImageView imageView6;

    @NonNull
    public final TextView tvOndemandCount;

    @NonNull
    public final TextView tvMoreJobs;

    @NonNull
    public final MaterialCardView cardTimekeeping;

    @NonNull
    public final TextView tvTimekeeping;

    @NonNull
    public final ImageView ivTimekeeping;

    @NonNull
    public final TextView tvTimekeepingCount;

    @NonNull
    public final MaterialCardView cardReferAFriend;

    @NonNull
    public final TextView tvReferAFriend;

    @NonNull
    public final ImageView ivReferAFriend;

    @NonNull
    public final RecyclerView rvNotification;

    @NonNull
    public final RecyclerView rvNotificationIndicator;

    @NonNull
    public final RelativeLayout rlNotificationCount;

    @NonNull
    public final TextView tvNotificationCount;

    @NonNull
    public final TextView tvNoNotification;

    @NonNull
    public final ProgressBar pbNotifications;

    /**
     * The order of the find calls decides which missing view gets reported. Example: with both
     * iv_profile and tv_welcome absent, the error names iv_profile because it is looked up first.
     */
    private FragmentHomeDashboardBinding(@NonNull View root) {
        super(root);
        toolbar = find(root, R.id.toolbar);
        ivHamburger = find(root, R.id.iv_hamburger);
        ivProfile = find(root, R.id.iv_profile);
        ivNotification = find(root, R.id.iv_notification);
        tvWelcome = find(root, R.id.tv_welcome);
        swipeLayout = find(root, R.id.swipe_layout);
        cardNotificationV2 = find(root, R.id.card_notification_v2);
        cardNotification = find(root, R.id.card_notification);
        ivCloseNotification = find(root, R.id.iv_close_notification);
        tvNotificationLabel = find(root, R.id.tv_notification_label);
        cardOnboardingV2 = find(root, R.id.card_onboarding_v2);
        tvOnboardingLabel = find(root, R.id.tv_onboarding_label);
        cardMessage = find(root, R.id.card_message);
        tvMessage = find(root, R.id.tv_message);
        ivMessages = find(root, R.id.iv_messages);
        tvMessageCount = find(root, R.id.tv_message_count);
        cardOndemand = find(root, R.id.card_ondemand);
        tvOndemandLabel = find(root, R.id.tv_ondemand_label);
        imageView6 = find(root, R.id.imageView6);
        tvOndemandCount = find(root, R.id.tv_ondemand_count);
        tvMoreJobs = find(root, R.id.tv_more_jobs);
        cardTimekeeping = find(root, R.id.card_timekeeping);
        tvTimekeeping = find(root, R.id.tv_timekeeping);
        ivTimekeeping = find(root, R.id.iv_timekeeping);
        tvTimekeepingCount = find(root, R.id.tv_timekeeping_count);
        cardReferAFriend = find(root, R.id.card_refer_a_friend);
        tvReferAFriend = find(root, R.id.tv_refer_a_friend);
        ivReferAFriend = find(root, R.id.iv_refer_a_friend);
        rvNotification = find(root, R.id.rv_notification);
        rvNotificationIndicator = find(root, R.id.rv_notification_indicator);
        rlNotificationCount = find(root, R.id.rl_notification_count);
        tvNotificationCount = find(root, R.id.tv_notification_count);
        tvNoNotification = find(root, R.id.tv_no_notification);
        pbNotifications = find(root, R.id.pb_notifications);
    }

    @NonNull
    public static FragmentHomeDashboardBinding bind(@NonNull View root) {
        return new FragmentHomeDashboardBinding(root);
    }

    /** The view with that id under root; a missing one throws with the id's name. */
    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // Gives, for example, "Missing required view with ID: " followed by
            // package:id/toolbar. getResourceName itself throws if the id is not a known resource.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
