/*
 * Room entity keyed by the time card id, so each time card has at most one row. Inserting an
 * existing id conflicts instead of adding a second row. The constructor sets every column except
 * comment, which is set only through its field.
 */
package com.lanletia.database.room_db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Minutes worked on one time card, as last loaded from the server. */
@Entity(tableName = RoomDb.WORKING_HOUR_TABLE)
public class WorkingHour {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "time_card_id")
    public String timeCardId;
    @ColumnInfo(name = "time_sheet_id")
    public String timeSheetId;
    public String comment;
    /**
     * Boxed, so a row may have no date, unlike hoursWorked, which is a primitive int and defaults
     * to 0.
     */
    public Long date;
    @ColumnInfo(name = "hours_worked")
    public int hoursWorked;
    public String status;

    public WorkingHour(@NonNull String timeCardId, String timeSheetId, Long date, int hoursWorked, String status) {
        this.timeCardId = timeCardId;
        this.timeSheetId = timeSheetId;
        this.date = date;
        this.hoursWorked = hoursWorked;
        this.status = status;
    }
}
