/*
 * Request body listing user ids, sent as user_ids.
 */
package com.lanletia.timesheet.presenter.request_bodies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeRecordUsersBody {

    @SerializedName("user_ids")
    private List<String> userIds;

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
