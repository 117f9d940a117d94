/*
 * Gson model of the user's member record; groups is the raw list as sent, and is null when the key
 * is absent.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The member profile the server returns for the app user. */
public class MemberItem {

    @SerializedName("groups")
    private ArrayList<String> groups;
    @SerializedName("connected_user_id")
    private String connectedUserId;
    @SerializedName("email")
    private String email;

    /**
     * Exposes the ArrayList itself through the List type, so the caller's changes reach this
     * object.
     */
    public List<String> getGroups() {
        return groups;
    }

    public String getConnectedUserId() {
        return connectedUserId;
    }

    public String getEmail() {
        return email;
    }
}
