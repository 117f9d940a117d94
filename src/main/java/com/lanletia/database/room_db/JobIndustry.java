/*
 * Room entity for one profile job industry. Room fills the local key in column _id, stored next to
 * the industry_id and industry text columns.
 */
package com.lanletia.database.room_db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = RoomDb.USER_PROFILE_JOB_INDUSTRY)
public class JobIndustry {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    @ColumnInfo(name = "industry_id")
    public String industryId;
    public String industry;
}
