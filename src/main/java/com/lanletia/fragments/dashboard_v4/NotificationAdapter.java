/*
 * Binds a list of Inbox items to item_dashboard_notification rows and reports taps to one listener
 * with an action code and the item's current position. The list is held by reference, so the owner
 * edits it and calls the notify methods itself.
 */
package com.lanletia.fragments.dashboard_v4;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.models.Inbox;

import java.util.List;

/**
 * Inbox items, unread ones in bold. In dashboard mode (the two-row strip) each item also has a
 * remove button; the listener gets REMOVE for it and OPEN for a tap on the item.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public static final int OPEN = 0;
    public static final int REMOVE = 1;

    public interface NotificationAdapterListener {
        void onAction(Inbox item, int action, int position);
    }

    /**
     * Not copied: changes the owner makes to this list show after a notify call.
     */
    private final List<Inbox> items;
    private final boolean dashboardMode;
    private final NotificationAdapterListener listener;

    public NotificationAdapter(List<Inbox> items, boolean dashboardMode, NotificationAdapterListener listener) {
        this.items = items;
        this.dashboardMode = dashboardMode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Inbox item = items.get(position);
        holder.tvMessage.setText(item.getMessage());
        // Weight and visibility are both set on every bind because rows are recycled and would
        // otherwise keep another item's look.
        holder.tvMessage.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        holder.ivRemove.setVisibility(dashboardMode ? View.VISIBLE : View.GONE);
        // The position is looked up at click time rather than taken from bind time, so it stays
        // right after earlier rows are removed; indexOf finds the first equal item and gives -1 if
        // the item is gone.
        holder.ivRemove.setOnClickListener(v -> listener.onAction(item, REMOVE, items.indexOf(item)));
        holder.itemView.setOnClickListener(v -> listener.onAction(item, OPEN, items.indexOf(item)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMessage;
        final View ivRemove;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_notification_message);
            ivRemove = itemView.findViewById(R.id.iv_remove_notification);
        }
    }
}
