package com.lanletia.fragments.rapid_deployment.profile.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.lanletia.models.UserProfile;

/** The one stored profile of the worker. */
@Dao
public abstract class ProfileDao {

    /** The stored profile, or null when none has been saved. */
    @Query("SELECT * FROM user_profile LIMIT 1")
    public abstract LiveData<UserProfile> getUserProfile();

    /** Replaces the stored profile. Call it off the main thread. */
    @Transaction
    public void insert(UserProfile userProfile) {
        deleteAll();
        insertRow(userProfile);
    }

    @Query("DELETE FROM user_profile")
    abstract void deleteAll();

    @Insert
    abstract void insertRow(UserProfile userProfile);
}
