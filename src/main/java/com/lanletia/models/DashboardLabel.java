/*
 * Groups the optional per-card overrides from the app settings, one CardLabel subclass per
 * dashboard card, each read by Gson from its snake_case key.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** Custom labels and icons of the dashboard cards; a missing entry keeps the default. */
public class DashboardLabel {
    /**
     * Each field is null when the server omits its key, so callers must check for null before
     * reading a label or icon.
     */
    @SerializedName("more_jobs")
    private MoreJobs moreJobs;
    @SerializedName("messages")
    private MessagesLabel messagesLabel;
    @SerializedName("refer_us")
    private ReferUsLabel referUsLabel;
    @SerializedName("on_demand")
    private OnDemandLabel onDemandLabel;
    @SerializedName("time_keeping")
    private TimeKeepingLabel timeKeepingLabel;

    public MoreJobs getMoreJobs() {
        return moreJobs;
    }

    public MessagesLabel getMessagesLabel() {
        return messagesLabel;
    }

    public ReferUsLabel getReferUsLabel() {
        return referUsLabel;
    }

    public OnDemandLabel getOnDemandLabel() {
        return onDemandLabel;
    }

    public TimeKeepingLabel getTimeKeepingLabel() {
        return timeKeepingLabel;
    }
}
