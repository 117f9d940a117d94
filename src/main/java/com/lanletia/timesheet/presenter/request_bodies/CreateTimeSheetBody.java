package com.lanletia.timesheet.presenter.request_bodies;

import com.google.gson.annotations.SerializedName;

/** A new time sheet of the user at a location, starting on a date (millis). */
public class CreateTimeSheetBody {

    @SerializedName("timesheet_user_id")
    private final String timesheetUserId;
    @SerializedName("location_id")
    private final String locationId;
    private final long date;

    public CreateTimeSheetBody(String timesheetUserId, String locationId, long date) {
        this.timesheetUserId = timesheetUserId;
        this.locationId = locationId;
        this.date = date;
    }
}
