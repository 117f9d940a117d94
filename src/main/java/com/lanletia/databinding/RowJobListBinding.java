/*
 * Holds typed references to the views of the row_job_list layout so callers can reach them without
 * looking each one up. Both inflate methods inflate the layout, optionally add it to a parent, and
 * pass the root to bind. bind looks up the thirteen child views by id in a fixed order. It then
 * either builds a binding from them or throws NullPointerException naming the first id it could
 * not find. The root view must be a LinearLayout, since bind casts it to one.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanletia.R;

/**
 * Instances come only from bind through the private constructor, and every field is final. A
 * binding therefore stays tied to the one view tree it was built from.
 */
public final class RowJobListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frameJobApplied;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView jobTitle;

    @NonNull
    public final LinearLayout llWorkFromHome;

    @NonNull
    public final LinearLayout lytParent;

    @NonNull
    public final RelativeLayout rlLoading;

    @NonNull
    public final RelativeLayout rlVideo;

    @NonNull
    public final TextView tvApplied;

    @NonNull
    public final TextView tvJobDesc;

    @NonNull
    public final TextView tvJobLoc;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final LinearLayout viewJobInfos;

    @NonNull
    public final ConstraintLayout viewNext;

    /**
     * Receives views that bind has already found and checked for null, so every public field is
     * non-null.
     */
    private RowJobListBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout frameJobApplied, @NonNull ImageView imageView,
            @NonNull TextView jobTitle, @NonNull LinearLayout llWorkFromHome,
            @NonNull LinearLayout lytParent, @NonNull RelativeLayout rlLoading,
            @NonNull RelativeLayout rlVideo, @NonNull TextView tvApplied,
            @NonNull TextView tvJobDesc, @NonNull TextView tvJobLoc, @NonNull TextView tvTime,
            @NonNull LinearLayout viewJobInfos, @NonNull ConstraintLayout viewNext) {
        this.rootView = rootView;
        this.frameJobApplied = frameJobApplied;
        this.imageView = imageView;
        this.jobTitle = jobTitle;
        this.llWorkFromHome = llWorkFromHome;
        this.lytParent = lytParent;
        this.rlLoading = rlLoading;
        this.rlVideo = rlVideo;
        this.tvApplied = tvApplied;
        this.tvJobDesc = tvJobDesc;
        this.tvJobLoc = tvJobLoc;
        this.tvTime = tvTime;
        this.viewJobInfos = viewJobInfos;
        this.viewNext = viewNext;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RowJobListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the row is neither attached nor given layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowJobListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the row itself and not the
        // parent. Attaching is then done separately by addView.
        View root = inflater.inflate(R.layout.row_job_list, parent, false);
        // The parent must be non-null when attachToParent is true, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind resolves the child views whether or not the row was attached.
        return bind(root);
    }

    @NonNull
    public static RowJobListBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // Views are resolved in field order, and the first null stops the search. For example,
            // if tv_time is absent, the block breaks with id equal to R.id.tv_time, and
            // view_job_infos and view_next are never looked up.
            id = R.id.frame_job_applied;
            // ViewBindings.findChildViewById searches below rootView and returns null when the id
            // is not found, which is what each check tests.
            FrameLayout frameJobApplied = ViewBindings.findChildViewById(rootView, id);
            if (frameJobApplied == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.job_title;
            TextView jobTitle = ViewBindings.findChildViewById(rootView, id);
            if (jobTitle == null) {
                break missingId;
            }

            id = R.id.ll_work_from_home;
            LinearLayout llWorkFromHome = ViewBindings.findChildViewById(rootView, id);
            if (llWorkFromHome == null) {
                break missingId;
            }

            id = R.id.lyt_parent;
            LinearLayout lytParent = ViewBindings.findChildViewById(rootView, id);
            if (lytParent == null) {
                break missingId;
            }

            id = R.id.rl_loading;
            RelativeLayout rlLoading = ViewBindings.findChildViewById(rootView, id);
            if (rlLoading == null) {
                break missingId;
            }

            id = R.id.rl_video;
            RelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
            if (rlVideo == null) {
                break missingId;
            }

            id = R.id.tv_applied;
            TextView tvApplied = ViewBindings.findChildViewById(rootView, id);
            if (tvApplied == null) {
                break missingId;
            }

            id = R.id.tv_job_desc;
            TextView tvJobDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvJobDesc == null) {
                break missingId;
            }

            id = R.id.tv_job_loc;
            TextView tvJobLoc = ViewBindings.findChildViewById(rootView, id);
            if (tvJobLoc == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.view_job_infos;
            LinearLayout viewJobInfos = ViewBindings.findChildViewById(rootView, id);
            if (viewJobInfos == null) {
                break missingId;
            }

            id = R.id.view_next;
            ConstraintLayout viewNext = ViewBindings.findChildViewById(rootView, id);
            if (viewNext == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new RowJobListBinding((LinearLayout) rootView, frameJobApplied, imageView,
                    jobTitle, llWorkFromHome, lytParent, rlLoading, rlVideo, tvApplied, tvJobDesc,
                    tvJobLoc, tvTime, viewJobInfos, viewNext);
        }
        // getResourceName gives the "package:type/entry" form, e.g. "com.lanletia:id/tv_time", so
        // the message names the missing view's layout id.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views fail at bind time rather than later as a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
