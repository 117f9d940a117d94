/*
 * Builds a two-button Material alert and hands the user's choice back through one callback. The
 * host calls initListener to set the wording flag and the callback before showing the dialog.
 * onCreateDialog reads both when it builds the dialog.
 */
package com.lanletia.fragments.dashboard_v4;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;

/** Asks a user without a name to complete their profile, now or later. */
public class ProfileReminderDialogFragment extends DialogFragment {

    /**
     * Receives true when the user chose to complete the profile now, and false when they chose
     * later.
     */
    public interface ProfileReminderListener {
        void onSelect(boolean openProfile);
    }

    /**
     * Stays false unless initListener sets it, which selects the shifts message.
     */
    private boolean isShowJobList;
    private ProfileReminderListener listener;

    /** isShowJobList picks the wording: the job list's profile or the shifts profile. */
    public void initListener(boolean isShowJobList, ProfileReminderListener listener) {
        this.isShowJobList = isShowJobList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each button calls the listener and then dismisses the dialog. Cancelling with back or an
        // outside tap calls neither, because no cancel handler is set.
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.complete_your_profile)
                .setMessage(isShowJobList ? R.string.profile_reminder_job_list : R.string.profile_reminder_shifts)
                .setPositiveButton(R.string.complete_profile, (dialog, which) -> listener.onSelect(true))
                .setNegativeButton(R.string.later, (dialog, which) -> listener.onSelect(false))
                .create();
    }
}
