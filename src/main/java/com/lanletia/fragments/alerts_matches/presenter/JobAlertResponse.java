package com.lanletia.fragments.alerts_matches.presenter;

import com.google.gson.annotations.SerializedName;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;

import java.util.List;

/** One page of a job search plus the number of jobs matching it in all. */
public class JobAlertResponse {
    @SerializedName("total_jobs")
    private int totalJobs;
    private List<Job> jobs;
    private JobCountUnread count;

    public int getTotalJobs() {
        return totalJobs;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public JobCountUnread getCount() {
        return count;
    }
}
