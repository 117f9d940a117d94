package com.lanletia.fragments.rapid_deployment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Days (yyyy-MM-dd) of a shift the user is interested in or assigned to. assignType is null for a
 * whole-shift interest, "byDates" for chosen days.
 */
public class InterestData implements Serializable {
    private String assignType;
    private List<String> dates = new ArrayList<>();

    public InterestData(String assignType) {
        this.assignType = assignType;
    }

    public String getAssignType() {
        return assignType;
    }

    public List<String> getDates() {
        // a reply without "dates" leaves the field unset
        if (dates == null) dates = new ArrayList<>();
        return dates;
    }
}
