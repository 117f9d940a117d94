/*
 * Room entity for one profile job position. An id of 0 lets Room assign the _id key on insert,
 * while job_position_id and job_position hold the position's id and text.
 */
package com.lanletia.database.room_db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = RoomDb.USER_PROFILE_JOB_POSITION)
public class JobPosition {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    @ColumnInfo(name = "job_position_id")
    public String jobPositionId;
    @ColumnInfo(name = "job_position")
    public String jobPosition;
}
