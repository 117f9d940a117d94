/*
 * Room row for one captured time of a time card, with its date, time, coordinates and the action
 * and sync flags that decide how it is uploaded. The constructor fills everything except id and
 * isSynced, so a new object starts with both at 0. The viewmodel's save step sets isSynced and
 * takes over a stored id before writing.
 */
package com.lanletia.timesheet.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lanletia.database.room_db.RoomDb;

/**
 * A time captured on the device, kept until the server has it. action: 0 new, 1 edited,
 * 2 deleted. isSynced: 1 once the server holds this time (a deletion must then reach it too).
 */
@Entity(tableName = RoomDb.TIME_SHEET_ENTRIES_TABLE)
public class TimeSheetEntry {

    /**
     * With autoGenerate, an id of 0 tells Room to assign a new one on insert, so an entry built by
     * the constructor always inserts as a new row.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "timesheet_id")
    public String timesheetId;
    @ColumnInfo(name = "time_card_id")
    public String timeCardId;
    public String type;
    /**
     * Tells apart the several break_out or break_in times of one card; part of the lookup key in
     * the DAO queries.
     */
    @ColumnInfo(name = "break_index")
    public int breakIndex;
    public long date;
    public long time;
    public double latitude;
    public double longitude;
    public int action;
    /**
     * Not a constructor parameter, so it stays 0 until the caller or Room sets it.
     */
    @ColumnInfo(name = "is_synced")
    public int isSynced;

    /**
     * Room fills id and isSynced through the public fields when it reads rows back.
     */
    public TimeSheetEntry(String timesheetId, String timeCardId, String type, int breakIndex, long date, long time,
                          double latitude, double longitude, int action) {
        this.timesheetId = timesheetId;
        this.timeCardId = timeCardId;
        this.type = type;
        this.breakIndex = breakIndex;
        this.date = date;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.action = action;
    }

    public String getTimeCardId() {
        return timeCardId;
    }

    public String getType() {
        return type;
    }

    public int getBreakIndex() {
        return breakIndex;
    }

    public void setBreakIndex(int breakIndex) {
        this.breakIndex = breakIndex;
    }

    public long getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getIsSynced() {
        return isSynced;
    }
}
