/*
 * Shows job offers as RecyclerView rows by reusing MyShiftAdapter's ViewHolder, whose bind draws
 * the shift against the current location. Row and button taps become listener calls that carry the
 * shift and its position.
 */
package com.lanletia.fragments.rapid_deployment.shift_offers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.current_shifts.MyShiftAdapter;
import com.lanletia.fragments.rapid_deployment.model.Shift;

import java.util.List;

/**
 * Job offers: a tap opens the offer, the button accepts it. Shows the list it was given, which
 * the fragment refills in place.
 */
public class JobOfferAdapter extends RecyclerView.Adapter<MyShiftAdapter.ViewHolder> {
    /**
     * Assigned, not copied, so in-place refills appear once the adapter is notified.
     */
    private final List<Shift> shiftList;
    private final JobOfferAdapterListener listener;
    private LatLng currentLocation;

    public JobOfferAdapter(List<Shift> shiftList, JobOfferAdapterListener listener) {
        this.shiftList = shiftList;
        this.listener = listener;
    }

    /**
     * Only stored; rows use it at their next bind.
     */
    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    @NonNull
    @Override
    public MyShiftAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyShiftAdapter.ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull MyShiftAdapter.ViewHolder holder, int position) {
        Shift shift = shiftList.get(position);
        holder.bind(shift, currentLocation);
        // Both callbacks get the position captured at this bind.
        holder.itemView.setOnClickListener(v -> listener.onSelectShift(shift, position));
        // Set on every bind so the shared row layout shows the Accept button here, whatever its
        // default state.
        holder.btnAction.setText(R.string.accept);
        holder.btnAction.setVisibility(View.VISIBLE);
        holder.btnAction.setOnClickListener(v -> listener.onAcceptJobOffer(shift, position));
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so it follows in-place refills.
        return shiftList.size();
    }

    public interface JobOfferAdapterListener {
        void onSelectShift(Shift shift, int position);

        void onAcceptJobOffer(Shift shift, int position);
    }
}
