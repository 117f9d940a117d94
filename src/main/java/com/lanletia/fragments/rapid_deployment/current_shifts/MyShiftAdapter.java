/*
 * Adapts a list of assigned shifts to item_shift rows and passes taps back through
 * MyShiftAdapterListener. filter swaps in a new list and redraws every row. setCurrentLocation
 * stores the device position that later binds use to show a distance. The ViewHolder fills each
 * row, including a geocoding lookup of the shift's address whose result arrives after bind
 * returns, so the distance appears once it is known.
 */
package com.lanletia.fragments.rapid_deployment.current_shifts;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.helpers.Commons;

import java.util.List;

/**
 * Assigned shifts (current or past): a tap opens the shift, the button its time sheet. filter()
 * shows another list, or the same one again.
 */
public class MyShiftAdapter extends RecyclerView.Adapter<MyShiftAdapter.ViewHolder> {
    /**
     * filter replaces the whole list; the adapter reads it but never changes its contents.
     */
    private List<Shift> shiftList;
    private final MyShiftAdapterListener listener;
    /**
     * Null hides the distance on every row. setCurrentLocation does not redraw anything, so only
     * rows bound afterwards use the new value.
     */
    private LatLng currentLocation;

    public MyShiftAdapter(List<Shift> shiftList, MyShiftAdapterListener listener) {
        this.shiftList = shiftList;
        this.listener = listener;
    }

    public void filter(List<Shift> shifts) {
        shiftList = shifts;
        // Every row is rebound, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Shift shift = shiftList.get(position);
        holder.bind(shift, currentLocation);
        holder.itemView.setOnClickListener(v -> listener.onSelectShift(shift));
        // A null or empty timesheet id hides the button, so onSelectTimeKeeping only ever receives
        // a non-empty id.
        boolean hasTimeSheet = shift.getTimesheetId() != null && !shift.getTimesheetId().isEmpty();
        // Text, visibility and click handling are set on every bind, because a recycled holder
        // keeps whatever an earlier bind left.
        holder.btnAction.setText(R.string.time_keeping);
        holder.btnAction.setVisibility(hasTimeSheet ? View.VISIBLE : View.GONE);
        holder.btnAction.setOnClickListener(v -> listener.onSelectTimeKeeping(shift.getTimesheetId()));
    }

    @Override
    public int getItemCount() {
        return shiftList.size();
    }

    public interface MyShiftAdapterListener {
        void onSelectShift(Shift shift);

        void onSelectTimeKeeping(String timeSheetId);
    }

    /** A shift row (item_shift), also used by the job offer list. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvDate;
        private final TextView tvDistance;
        public final Button btnAction;

        public ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shift, parent, false));
            tvTitle = itemView.findViewById(R.id.tv_shift_title);
            tvDate = itemView.findViewById(R.id.tv_shift_date);
            tvDistance = itemView.findViewById(R.id.tv_shift_distance);
            btnAction = itemView.findViewById(R.id.btn_shift_action);
        }

        /** Title, dates and, with a known device position, the distance to the shift's address. */
        public void bind(Shift shift, LatLng currentLocation) {
            tvTitle.setText(shift.getTitle());
            tvDate.setText(shift.getListOfInterestDates());
            // Hidden first, so a recycled row does not keep showing another shift's distance while
            // the lookup runs.
            tvDistance.setVisibility(View.GONE);
            if (currentLocation != null && !shift.getAddress().isEmpty()) {
                // The lookup reports back through the lambda. A null result leaves the distance
                // hidden.
                Commons.getLatLngFromAddress(itemView.getContext(), shift.getAddress(), latLng -> {
                    if (latLng != null) {
                        float[] metres = new float[1];
                        // distanceBetween writes the distance in metres into the first element of
                        // the array.
                        Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, latLng.latitude, latLng.longitude, metres);
                        tvDistance.setText(Commons.distanceDisplay(metres[0]));
                        tvDistance.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
