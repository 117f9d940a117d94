/*
 * Gson envelope for the client dashboard call, holding a success flag and the dashboard under
 * data.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

public class ClientDashboardResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("data")
    private ClientDashboard clientDashboard;

    /**
     * False when the key is absent, the primitive default.
     */
    public boolean getSuccess() {
        return success;
    }

    public ClientDashboard getClientDashboard() {
        return clientDashboard;
    }
}
