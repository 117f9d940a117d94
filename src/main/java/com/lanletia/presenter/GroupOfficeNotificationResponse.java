/*
 * Answer that Gson reads about notification groups: a success flag and message, one notification
 * group id, and lists of group ids to subscribe to and to unsubscribe from. Nothing initialises
 * the two lists, so they stay null when the JSON omits them.
 */
package com.lanletia.presenter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupOfficeNotificationResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("notification_group_id")
    private String notificationGroupId;
    @SerializedName("subscribe_group_id")
    private List<String> subscribeGroupId;
    @SerializedName("unsubscribe_group_id")
    private List<String> unSubscribeGroupId;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationGroupId() {
        return notificationGroupId;
    }

    public List<String> getSubscribeGroupId() {
        return subscribeGroupId;
    }

    public List<String> getUnSubscribeGroupId() {
        return unSubscribeGroupId;
    }
}
