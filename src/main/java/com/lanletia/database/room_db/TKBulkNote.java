/*
 * Room entity for a time keeping note linked to both a time sheet id and a time card id. Room
 * auto-generates the integer key.
 */
package com.lanletia.database.room_db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = RoomDb.BULK_TIME_KEEPING_NOTE_TABLE)
public class TKBulkNote {

    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "time_sheet_id")
    public String timeSheetId;
    public String note;
    @ColumnInfo(name = "time_card_id")
    public String timeCardId;
}
