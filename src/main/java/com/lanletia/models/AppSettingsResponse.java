package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** The company's app settings: which dashboard cards to show and their labels. */
public class AppSettingsResponse {
    @SerializedName("show_on_demand")
    private boolean showOnDemand;
    @SerializedName("show_job_list")
    private boolean showJobList;
    @SerializedName("dashboard_label")
    private DashboardLabel dashboardLabel;

    public boolean isShowOnDemand() {
        return showOnDemand;
    }

    public boolean isShowJobList() {
        return showJobList;
    }

    public DashboardLabel getDashboardLabel() {
        return dashboardLabel;
    }
}
