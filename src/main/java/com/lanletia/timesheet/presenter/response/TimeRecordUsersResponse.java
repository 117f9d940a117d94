/*
 * Success flag with time sheet users read from the top-level users field rather than data; null if
 * the field is absent.
 */
package com.lanletia.timesheet.presenter.response;

import com.google.gson.annotations.SerializedName;
import com.lanletia.models.TimeSheetUser;

import java.util.List;

public class TimeRecordUsersResponse extends UpdateTimeCardResponse {

    @SerializedName("users")
    private List<TimeSheetUser> timeSheetUsers;

    public List<TimeSheetUser> getTimeSheetUsers() {
        return timeSheetUsers;
    }
}
