package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Whether a location asks for the device position on clock in and on clock out. */
public class TimeSheetRequiredGeoFencingV2 implements Serializable {

    @SerializedName("clock_in")
    private boolean clockIn;
    @SerializedName("clock_out")
    private boolean clockOut;

    public boolean getClockIn() {
        return clockIn;
    }

    public boolean getClockOut() {
        return clockOut;
    }
}
