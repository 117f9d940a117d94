/*
 * Maps one row of the user_profile table to public fields that Room reads and writes directly;
 * most columns get snake_case names through ColumnInfo, while email keeps its field name.
 */
package com.lanletia.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/** The worker's profile, stored in RoomDb's user_profile table. */
@Entity(tableName = "user_profile")
public class UserProfile implements Serializable {

    /**
     * With autoGenerate, inserting a row whose id is 0 lets SQLite assign the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "user_id")
    public String userId;
    @ColumnInfo(name = "first_name")
    public String firstName;
    @ColumnInfo(name = "last_name")
    public String lastName;
    public String email;
    @ColumnInfo(name = "phone_number")
    public String phoneNumber;
    @ColumnInfo(name = "available_days")
    public String availableDays;
    @ColumnInfo(name = "available_time")
    public String availableTime;
    @ColumnInfo(name = "profile_image_url")
    public String profileImageUrl;
    /**
     * Stored as an int column, not a boolean.
     */
    @ColumnInfo(name = "is_complete")
    public int isComplete;

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
