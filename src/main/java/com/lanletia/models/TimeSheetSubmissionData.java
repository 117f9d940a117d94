package com.lanletia.models;

/** A time sheet after a submission or a manager's sign-off. */
public class TimeSheetSubmissionData {

    private String status;
}
