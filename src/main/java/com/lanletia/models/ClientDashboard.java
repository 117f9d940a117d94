package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** A client's dashboard as the server returns it for an email. */
public class ClientDashboard {

    @SerializedName("email")
    private String email;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("dashboard_url")
    private String dashboardUrl;
}
