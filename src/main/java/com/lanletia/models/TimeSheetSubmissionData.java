package com.lanletia.models;

/** A time sheet after a submission or a manager's sign-off. */
public class TimeSheetSubmissionData {

    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
