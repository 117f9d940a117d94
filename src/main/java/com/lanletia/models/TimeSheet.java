/*
 * Gson model of the user's time keeping access: a user id, two role flags and two lists of
 * locations.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The user's time record: the locations where the user keeps time and those the user manages. */
public class TimeSheet implements Serializable {

    @SerializedName("timesheet_user_id")
    private String timesheetUserId;
    @SerializedName("is_user")
    private boolean user;
    @SerializedName("is_manager")
    private boolean manager;
    /**
     * Defaults to an empty list when the key is absent, whereas timesheetManagerAt has no
     * initializer and stays null in that case.
     */
    @SerializedName("timesheet_user_at")
    private List<TimeSheetCompanyLocation> timeSheetUserAt = new ArrayList<>();
    @SerializedName("timesheet_manager_at")
    private List<TimeSheetCompanyLocation> timesheetManagerAt;

    public String getTimesheetUserId() {
        return timesheetUserId;
    }

    public boolean isUser() {
        return user;
    }

    public boolean isManager() {
        return manager;
    }

    public List<TimeSheetCompanyLocation> getTimeSheetUserAt() {
        return timeSheetUserAt;
    }

    /**
     * Returns null when timesheet_manager_at was absent from the JSON.
     */
    public List<TimeSheetCompanyLocation> getTimesheetManagerAt() {
        return timesheetManagerAt;
    }
}
