package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The worker a time sheet belongs to, as a manager sees it. */
public class TimeSheetUser implements Serializable {

    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }
}
