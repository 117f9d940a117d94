/*
 * Shows the company's jobs in a plain list built in code. Once the view exists it builds a search
 * body for page 1 with 20 jobs for the current company and user, and asks
 * JobListPaginationPresenter for it. On success it replaces the contents of jobs, which the inner
 * adapter reads directly; failures show a toast.
 */
package com.lanletia.fragments.alerts_matches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.databinding.RowJobListBinding;
import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobListPaginationPresenter;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;
import com.lanletia.network.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * The job list (nav destination job_list_fragment): the company's jobs from the job search.
 */
public class JobListFragment extends Fragment {

    /**
     * Shared with JobAdapter, which reads it by position; both live as long as the fragment, so
     * they outlast a recreated view.
     */
    private final List<Job> jobs = new ArrayList<>();
    private final JobAdapter adapter = new JobAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file: the RecyclerView itself is the fragment's view, with a vertical linear
        // layout.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JobSearchBody body = new JobSearchBody();
        body.setCompanyId(Consts.COMPANY_ID);
        body.setPage(1);
        body.setPerPage(20);
        // Expects a user stored in the local database; its id goes into the search.
        body.setUserId(AppController.getInstance().getDBAccess().getUser().userID);

        JobListPaginationPresenter presenter = new JobListPaginationPresenter(requireContext());
        presenter.setOnGetJobAlertListener(new JobListPaginationPresenter.OnGetJobAlertsListener() {
            @Override
            public void onSuccessGetJobAlerts(JobAlertResponse jobAlertResponse) {
            }

            @Override
            public void onFailedGetJobAlerts(String errorMessage) {
                // The reply can arrive after the fragment is detached, when requireContext would
                // throw; the presenter also calls this synchronously when offline.
                if (isAdded()) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccessGetJobs(List<Job> list, JobAlertResponse response, JobCountUnread count) {
                // Clearing first makes a repeated load replace the rows rather than add
                // duplicates.
                jobs.clear();
                jobs.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
        // Requests only page 1, with up to 20 per page as set above.
        presenter.callJobList(null, body, false);
    }

    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            /**
             * Holds the row binding, so binding a position needs no view lookups.
             */
            final RowJobListBinding row;

            Holder(RowJobListBinding row) {
                super(row.getRoot());
                this.row = row;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(RowJobListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Positions index jobs directly, so jobs must not change without a notify call.
            Job job = jobs.get(position);
            holder.row.jobTitle.setText(job.getTitle());
            holder.row.tvJobLoc.setText(job.getLocation());
            holder.row.tvJobDesc.setText(job.getDescription());
        }

        @Override
        public int getItemCount() {
            return jobs.size();
        }
    }
}
