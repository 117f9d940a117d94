/*
 * Holds a location's strict time-keeping rules as Gson reads them: a work week setting that stays
 * null when the JSON omits it, and clock in and clock out rules that start as empty objects
 * instead.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeSheetStrict implements Serializable {

    @SerializedName("strict_work_week")
    private StrictWorkWeek strictWorkWeek;
    @SerializedName("clock_in")
    private StrictClockIn clockIn = new StrictClockIn();
    @SerializedName("clock_out")
    private StrictClockOut clockOut = new StrictClockOut();

    public StrictWorkWeek getStrictWorkWeek() {
        return strictWorkWeek;
    }

    public StrictClockIn getClockIn() {
        return clockIn;
    }

    public StrictClockOut getClockOut() {
        return clockOut;
    }
}
