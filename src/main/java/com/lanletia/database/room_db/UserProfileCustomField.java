/*
 * Room entity for a profile custom field, with every value, including required, stored as text. An
 * id of 0 receives a new key on insert.
 */
package com.lanletia.database.room_db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = RoomDb.USER_PROFILE_CUSTOM_FIELD)
public class UserProfileCustomField {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    public String slug;
    public String required;
    public String type;
    public String answer;
}
