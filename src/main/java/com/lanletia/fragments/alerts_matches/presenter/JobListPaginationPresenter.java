/*
 * Runs one job search against the API and reports the result through a single listener.
 * setOnGetJobAlertListener must be called before callJobList, since both the offline path and the
 * asynchronous callback call the listener without a null check.
 */
package com.lanletia.fragments.alerts_matches.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;
import com.lanletia.presenter.MainApiCallback;

import java.util.List;

/** Searches the company's jobs one page at a time. */
public class JobListPaginationPresenter {

    private final Context context;
    private OnGetJobAlertsListener listener;

    public interface OnGetJobAlertsListener {
        void onSuccessGetJobAlerts(JobAlertResponse jobAlertResponse);

        void onFailedGetJobAlerts(String errorMessage);

        void onSuccessGetJobs(List<Job> jobs, JobAlertResponse response, JobCountUnread count);
    }

    public JobListPaginationPresenter(Context context) {
        this.context = context;
    }

    public void setOnGetJobAlertListener(OnGetJobAlertsListener listener) {
        this.listener = listener;
    }

    public void callJobList(Integer page, JobSearchBody body, boolean isJobAlert) {
        // With no network the failure is reported at once, before callJobList returns, and no
        // request is made.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobAlerts(context.getString(R.string.no_internet_connection));
            return;
        }
        // enqueue returns at once; MainApiCallback calls onSuccess or onFailed later.
        RetrofitRequest.getInstance(context).getApi().searchJobs(body).enqueue(new MainApiCallback<JobAlertResponse>(context) {
            @Override
            protected void onSuccess(JobAlertResponse res) {
                // Passes the page's jobs and count alongside the whole response.
                listener.onSuccessGetJobs(res.getJobs(), res, res.getCount());
            }

            @Override
            protected void onFailed(String msg) {
                listener.onFailedGetJobAlerts(msg);
            }
        });
    }
}
