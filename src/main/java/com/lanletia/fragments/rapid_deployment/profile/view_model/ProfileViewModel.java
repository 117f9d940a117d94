/*
 * Hands the UI the cached shift profile as observable LiveData read from Room.
 */
package com.lanletia.fragments.rapid_deployment.profile.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lanletia.database.room_db.RoomDb;
import com.lanletia.models.UserProfile;

/** The shift profile stored in Room's user_profile table; null while there is none. */
public class ProfileViewModel extends AndroidViewModel {

    private final LiveData<UserProfile> userProfile;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        // Queried once per ViewModel; Room's LiveData re-emits whenever storeProfile's insert
        // changes the table, and the ViewModel outlives configuration changes.
        userProfile = RoomDb.getDatabase(application).profileDao().getUserProfile();
    }

    public LiveData<UserProfile> getUserProfile() {
        return userProfile;
    }
}
