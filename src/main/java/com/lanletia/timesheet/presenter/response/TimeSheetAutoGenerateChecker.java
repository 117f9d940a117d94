package com.lanletia.timesheet.presenter.response;

import com.google.gson.annotations.SerializedName;

/** Whether a location's time sheet for the current week still has to be generated. */
public class TimeSheetAutoGenerateChecker {

    @SerializedName("location_id")
    private String locationId;
    @SerializedName("has_timesheet")
    private boolean hasTimeSheet;

    public String getLocationId() {
        return locationId;
    }

    public boolean hasTimeSheet() {
        return hasTimeSheet;
    }
}
