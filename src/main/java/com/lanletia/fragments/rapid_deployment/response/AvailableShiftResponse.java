package com.lanletia.fragments.rapid_deployment.response;

import com.lanletia.fragments.rapid_deployment.model.Shift;

import java.util.List;

/**
 * A list of shifts: available shifts (one page, with the totals), job offers or assigned shifts.
 */
public class AvailableShiftResponse {
    private boolean success;
    private String message;
    private int totalShifts;
    private int totalAssignedShift;
    private List<Shift> shiftList;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getTotalShifts() {
        return totalShifts;
    }

    public int getTotalAssignedShift() {
        return totalAssignedShift;
    }

    public List<Shift> getShiftList() {
        return shiftList;
    }
}
