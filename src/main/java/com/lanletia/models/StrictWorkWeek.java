package com.lanletia.models;

import java.io.Serializable;

/** enabled: "user-defined", "auto" (sheets are generated) or anything else (not strict). */
public class StrictWorkWeek implements Serializable {

    private String enabled;

    public String getEnabled() {
        return enabled;
    }
}
