package com.lanletia.timesheet.presenter;

import com.google.gson.annotations.SerializedName;
import com.lanletia.models.TimeSheetUser;

import java.util.List;

/** The time sheet users of one location the manager manages. */
public class TimeSheetUserData {

    @SerializedName("users")
    private List<TimeSheetUser> userList;

    public List<TimeSheetUser> getUserList() {
        return userList;
    }
}
