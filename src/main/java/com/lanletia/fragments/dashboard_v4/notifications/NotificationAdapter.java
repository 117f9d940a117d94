package com.lanletia.fragments.dashboard_v4.notifications;

import com.lanletia.models.Inbox;

import java.util.List;

/**
 * The notifications screen's list: the dashboard's rows in list mode, where a swipe removes an item.
 */
public class NotificationAdapter extends com.lanletia.fragments.dashboard_v4.NotificationAdapter {

    private final List<Inbox> items;

    public NotificationAdapter(List<Inbox> items, NotificationAdapterListener listener) {
        super(items, false, listener);
        this.items = items;
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
