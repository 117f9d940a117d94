package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** A strict clock-in time; an early clock in is allowed, or accepted within the grace minutes. */
public class StrictClockIn extends StrictClockOut {

    @SerializedName("allow_early")
    private boolean allowEarly;
    @SerializedName("grace_period")
    private int gracePeriod;

    public boolean isAllowEarly() {
        return allowEarly;
    }

    public int getGracePeriod() {
        return gracePeriod;
    }
}
