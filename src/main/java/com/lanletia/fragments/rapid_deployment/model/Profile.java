/*
 * Serializable so it can travel in intent extras and saved instance state. No code here assigns
 * the fields, so they hold what a deserializer set, or else null and false.
 */
package com.lanletia.fragments.rapid_deployment.model;

import java.io.Serializable;

/**
 * The user's account on the shift service.
 */
public class Profile implements Serializable {
    private String name;
    private String email;
    private String industry;
    private boolean accountVerified;
    private String profileImageUrl;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getIndustry() {
        return industry;
    }

    public boolean isAccountVerified() {
        return accountVerified;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
