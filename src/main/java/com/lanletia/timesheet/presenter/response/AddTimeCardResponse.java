/*
 * Success flag plus the timesheet_id returned with the added time card.
 */
package com.lanletia.timesheet.presenter.response;

import com.google.gson.annotations.SerializedName;

public class AddTimeCardResponse extends UpdateTimeCardResponse {

    @SerializedName("timesheet_id")
    private String timeSheetId;

    public String getTimeSheetId() {
        return timeSheetId;
    }
}
