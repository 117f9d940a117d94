/*
 * Request item for one captured time, built from a TimeSheetEntry and sent in a SyncTimeCardsBody
 * list. Fields without @SerializedName go out under their Java names. The update flag is not in
 * the constructor, so it goes out as false unless setUpdate is called.
 */
package com.lanletia.timesheet.presenter.request_bodies;

import com.google.gson.annotations.SerializedName;

/** One captured time of a time card (type time_in, break_out, break_in or time_out). */
public class BodyUpdateTimeCard {

    @SerializedName("timecard_id")
    private final String timecardId;
    private String type;
    @SerializedName("break_index")
    private int breakIndex;
    private long time;
    /**
     * Final, so the coordinate stays fixed while type, break index and time can still be changed.
     */
    @SerializedName("employee_time_coordinate")
    private final BodyCoordinate employeeTimeCoordinate;
    /**
     * false marks the item as a new time, true as a change to one the server already holds.
     */
    private boolean update;

    public BodyUpdateTimeCard(String timecardId, String type, int breakIndex, long time, BodyCoordinate employeeTimeCoordinate) {
        this.timecardId = timecardId;
        this.type = type;
        this.breakIndex = breakIndex;
        this.time = time;
        this.employeeTimeCoordinate = employeeTimeCoordinate;
    }

    public String getTimecardId() {
        return timecardId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBreakIndex() {
        return breakIndex;
    }

    public void setBreakIndex(int breakIndex) {
        this.breakIndex = breakIndex;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public BodyCoordinate getEmployeeTimeCoordinate() {
        return employeeTimeCoordinate;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
