/*
 * RecyclerView adapter that shows one text row per manager. A click passes that manager to the
 * listener given at construction. It keeps the list it is given, so changes to that list show only
 * after the caller notifies the adapter.
 */
package com.lanletia.timesheet.manager_selection;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.models.ManagerInfo;

import java.util.List;

/**
 * One row per manager, showing the full name. A tap hands the manager to the listener.
 */
public class ManagerInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ManagerInfo> managers;
    private final OnManagerClickListener listener;

    public ManagerInfoAdapter(List<ManagerInfo> managers, OnManagerClickListener listener) {
        this.managers = managers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base ViewHolder is abstract, hence the empty anonymous subclass;
        // simple_list_item_1's root is a TextView, which the cast in onBindViewHolder relies on.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ManagerInfo manager = managers.get(position);
        ((TextView) holder.itemView).setText(manager.getFullName());
        // Set on every bind, so a recycled row's click always refers to the manager now shown in
        // it.
        holder.itemView.setOnClickListener(view -> listener.onClick(manager));
    }

    @Override
    public int getItemCount() {
        return managers.size();
    }

    public interface OnManagerClickListener {
        void onClick(ManagerInfo manager);
    }
}
