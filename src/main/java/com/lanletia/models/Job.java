/*
 * Gson model of a job listing with read-only title, description and location text.
 */
package com.lanletia.models;

public class Job {
    private String title;
    private String description;
    private String location;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }
}
