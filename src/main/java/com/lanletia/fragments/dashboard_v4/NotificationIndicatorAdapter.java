/*
 * Draws one dot per page of a strip that shows two items per page, counting from the strip
 * adapter's item count. An observer on the strip redraws all dots when its data changes or items
 * are removed. setSelected records the current page, which binding uses to mark one dot as
 * selected.
 */
package com.lanletia.fragments.dashboard_v4;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;

/**
 * One dot per page of the two-row notification strip, following the strip's adapter; the
 * selected page's dot stands out.
 */
public class NotificationIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<?> strip;
    /**
     * Zero-based page index; a new value shows only when the dots are next bound.
     */
    private int selected = 0;

    public NotificationIndicatorAdapter(RecyclerView.Adapter<?> strip) {
        this.strip = strip;
        strip.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setSelected(int page) {
        selected = page;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = parent.getResources().getDimensionPixelSize(R.dimen.indicator_dot_size);
        View dot = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Half a dot of margin on each side puts one dot width between dots, e.g. a 10 px dot gets
        // 5 px each side.
        params.setMargins(size / 2, 0, size / 2, 0);
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.notification_indicator_dot);
        return new RecyclerView.ViewHolder(dot) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        // Rounds up: 5 items give (5+1)/2 = 3 pages, 4 give 2, 0 give none.
        return (strip.getItemCount() + 1) / 2;
    }
}
