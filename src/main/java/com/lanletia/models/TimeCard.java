/*
 * Gson model of one time card. Its time in, its time out and both sides of each Break share the
 * TimePunch fields, and setters let client code replace any of these punches.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One day of a time sheet: time in, breaks and time out. */
public class TimeCard implements Serializable {

    private String id;
    @SerializedName("timesheet_id")
    private String timesheetId;
    /**
     * A long read straight from the JSON; 0 when absent.
     */
    private long date;
    @SerializedName("time_in")
    private TimeIn timeIn;
    @SerializedName("time_out")
    private TimeOut timeOut;
    /**
     * Starts empty, so a card whose JSON has no breaks still gives a list; setBreaks swaps in the
     * caller's list itself.
     */
    private List<Break> breaks = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTimesheetId() {
        return timesheetId;
    }

    public long getDate() {
        return date;
    }

    public TimeIn getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(TimeIn timeIn) {
        this.timeIn = timeIn;
    }

    public TimeOut getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(TimeOut timeOut) {
        this.timeOut = timeOut;
    }

    public List<Break> getBreaks() {
        return breaks;
    }

    public void setBreaks(List<Break> breaks) {
        this.breaks = breaks;
    }
}
