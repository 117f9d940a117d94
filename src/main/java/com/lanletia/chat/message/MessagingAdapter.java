/*
 * Feeds a list of Inbox messages to a RecyclerView. getItemViewType picks the row kind from each
 * message's flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * same two text views in either layout. The list is stored by reference, not copied, so changes
 * made to it show once the adapter is notified.
 */
package com.lanletia.chat.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Inbox;

import java.util.List;

/** The chat rows, newest first: the app user's messages on the right, the office's on the left. */
public class MessagingAdapter extends RecyclerView.Adapter<MessagingAdapter.ViewHolder> {

    private static final int OFFICE = 0;
    private static final int USER = 1;
    private final List<Inbox> messages;

    public MessagingAdapter(List<Inbox> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a message whose isNewMessage is true gives USER and is drawn with
        // row_chat_user; false gives OFFICE and row_chat_office.
        return messages.get(position).isNewMessage() ? USER : OFFICE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == USER ? R.layout.row_chat_user : R.layout.row_chat_office;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Inbox message = messages.get(position);
        holder.tvMessage.setText(message.getMessage());
        // The message date is formatted from milliseconds into a full date and time.
        holder.tvDate.setText(Commons.millisToFullDateTime(message.getDate()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * One holder serves both row kinds, so row_chat_user and row_chat_office must each contain
     * tv_message and tv_date. A missing id leaves that field null and binding then throws.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMessage;
        final TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
