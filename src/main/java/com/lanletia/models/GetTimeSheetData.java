/*
 * Carries one time sheet: Gson fills the id, user, location, status and time card list. Being
 * Serializable, the whole sheet, cards included, can be passed between components.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One time sheet with its time cards. The location, user and manager flag are set on the client. */
public class GetTimeSheetData implements Serializable {

    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("location_id")
    private String locationId;
    private String status;
    /**
     * Starts empty, so the list is still there when the JSON omits timecards.
     */
    private List<TimeCard> timecards = new ArrayList<>();
    private TimeSheetCompanyLocation location;
    private TimeSheetUser timeSheetUser;
    private boolean manager;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getStatus() {
        return status;
    }

    public List<TimeCard> getTimecards() {
        // Returns the list itself, so the caller's changes alter this sheet.
        return timecards;
    }

    public TimeSheetCompanyLocation getLocation() {
        return location;
    }

    public void setLocation(TimeSheetCompanyLocation location) {
        this.location = location;
    }

    public TimeSheetUser getTimeSheetUser() {
        return timeSheetUser;
    }

    public void setTimeSheetUser(TimeSheetUser timeSheetUser) {
        this.timeSheetUser = timeSheetUser;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }
}
