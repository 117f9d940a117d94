package com.lanletia.models;

import java.io.Serializable;

/** A strict clock time, "HH:mm" in the location's time zone. */
public class StrictClockOut implements Serializable {

    private boolean enabled;
    private String time;

    public boolean isEnabled() {
        return enabled;
    }

    public String getTime() {
        return time;
    }
}
