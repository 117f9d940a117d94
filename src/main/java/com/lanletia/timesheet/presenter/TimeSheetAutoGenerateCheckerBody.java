package com.lanletia.timesheet.presenter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Locations to check (date yyyy-MM-dd) or to generate time sheets for (date null). */
public class TimeSheetAutoGenerateCheckerBody {

    @SerializedName("location_ids")
    private final List<String> locationIds;
    private final String date;
    @SerializedName("timesheet_user_id")
    private final String timesheetUserId;

    public TimeSheetAutoGenerateCheckerBody(List<String> locationIds, String date, String timesheetUserId) {
        this.locationIds = locationIds;
        this.date = date;
        this.timesheetUserId = timesheetUserId;
    }
}
