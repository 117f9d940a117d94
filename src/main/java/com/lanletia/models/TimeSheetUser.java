package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The worker a time sheet belongs to, as a manager sees it. */
public class TimeSheetUser implements Serializable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public String getUserId() {
        return userId;
    }

    /** The first and last names, e.g. "Bo Park". */
    public String getName() {
        return firstName + " " + lastName;
    }
}
