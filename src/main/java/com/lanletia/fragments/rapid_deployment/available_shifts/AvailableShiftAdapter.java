/*
 * Binds available shifts to cards in a RecyclerView, and a null entry in the list is drawn as a
 * loading row. For shifts published as daily, the card's date and interest flag depend on the day
 * being viewed. That day is filteredDay, set through setFilteredDay, or each shift's own date when
 * isViewAllDate is true. Clicks go to AvailableShiftListener with the shift and its position at
 * bind time. The interested button and the location row appear only for verified accounts. When a
 * current location and an address are both known, the address is geocoded and the straight-line
 * distance is shown.
 */
package com.lanletia.fragments.rapid_deployment.available_shifts;

import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.R;
import com.lanletia.databinding.ItemRapidDeploymentAvailableShiftBinding;
import com.lanletia.fragments.rapid_deployment.model.InterestData;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.helpers.Commons;

import java.util.List;

public class AvailableShiftAdapter extends RecyclerView.Adapter<AvailableShiftAdapter.ViewHolder> {
    private static final String TAG = "AvailableShiftAdapter";
    /**
     * This is read on each bind, so rows that are already bound keep their old date until they are
     * rebound.
     */
    public boolean isViewAllDate = false;
    private List<Shift> shiftList;
    private AvailableShiftListener listener;
    private boolean isAccountVerified;
    /**
     * This day string is matched against InterestData dates, so its format must match those
     * entries.
     */
    private String filteredDay;
    /**
     * This stays null until it is set, and while it is null no distance is computed.
     */
    private LatLng currentLocation;

    public AvailableShiftAdapter(boolean isVerified, List<Shift> shiftList, AvailableShiftListener listener) {
        this.isAccountVerified = isVerified;
        this.shiftList = shiftList;
        this.listener = listener;
    }

    public void setFilteredDay(String day) {
        this.filteredDay = day;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemRapidDeploymentAvailableShiftBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_rapid_deployment_available_shift, parent, false);
        return new ViewHolder(binding.getRoot(), binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // All adapter state is passed in on each bind, so the holder keeps no reference to the
        // adapter.
        holder.bind(shiftList.get(position), filteredDay, isAccountVerified, isViewAllDate, currentLocation, position, listener);
    }

    @Override
    public int getItemCount() {
        return shiftList.size();
    }

    public interface AvailableShiftListener {
        /**
         * needToVerify is the inverse of isAccountVerified at bind time.
         */
        void onSelectShift(boolean needToVerify, Shift shift, int position);
        void onInterested(Shift shift, int position);
        void onCancelInterest(Shift shift, int position);
        void onGetDirection(Shift shift, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemRapidDeploymentAvailableShiftBinding binding;

        public ViewHolder(View v, ItemRapidDeploymentAvailableShiftBinding binding) {
            super(v);
            this.binding = binding;
        }
        public void bind(Shift shift, String filteredDay, boolean isAccountVerified, boolean isViewAllDate, LatLng currentLocation, int position, AvailableShiftListener listener) {
            // A null entry is drawn as a spinner with the card hidden.
            if (shift == null) {
                binding.progress.setVisibility(View.VISIBLE);
                binding.cardParent.setVisibility(View.GONE);
            } else {
                if (isViewAllDate) {
                    // This changes only the local parameter, so the adapter's filteredDay stays
                    // the same.
                    filteredDay = shift.getShiftDate();
                }
                binding.progress.setVisibility(View.GONE);
                binding.cardParent.setVisibility(View.VISIBLE);
                binding.setShift(shift);

                if (shift.isPublishAsDaily()) {
                    binding.tvDate.setText(isViewAllDate ? shift.getDisplayDate() : shift.dailyDate(filteredDay));
                    if (shift.getInterestData() != null) {
                        InterestData interestData = shift.getInterestData();
                        // Java groups && before ||, so this reads (hasInterest and no assign type)
                        // or the dates contain the viewed day. For example, a shift without
                        // interest whose dates include the viewed day gets 1. A shift with
                        // interest, an assign type set, and the day not in its dates gets 0.
                        if (shift.hasInterest() && interestData.getAssignType() == null || interestData.getDates().contains(filteredDay)) {
                            // Writes into the shift model during bind, so the hasInterest checks
                            // below and later binds see this result.
                            shift.setHasInterest(1);
                        } else {
                            shift.setHasInterest(0);
                        }
                    } else {
                        // A daily shift with no interest data counts as not interested for any
                        // day.
                        shift.setHasInterest(0);
                    }
                } else {
                    // Non-daily shifts show date() whatever day is being viewed.
                    binding.tvDate.setText(shift.date());
                }
                binding.cardInterested.setVisibility(shift.hasInterest() ? View.VISIBLE : View.GONE);
                // Listeners are replaced on every bind, so a recycled holder reports the shift and
                // position from its latest bind.
                binding.cardInterested.setOnClickListener(v -> listener.onCancelInterest(shift, position));
                binding.btnInterested.setOnClickListener(v -> listener.onInterested(shift, position));
                binding.llLocation.setOnClickListener(v -> listener.onGetDirection(shift, position));
                binding.btnViewDetails.setOnClickListener(v -> listener.onSelectShift(!isAccountVerified, shift, position));

                // Hiding the button here keeps it hidden even though its click listener was set
                // above.
                if (shift.hasInterest() || !isAccountVerified) {
                    // User has already shown interest or is not verified
                    binding.btnInterested.setVisibility(View.GONE);
                } else {
                    // Show Interested Button
                    binding.btnInterested.setVisibility(View.VISIBLE);
                }

                if (isAccountVerified && shift.getLocation() != null && !shift.getLocation().isEmpty()) {
                    // Show Location Icon
                    binding.llLocation.setVisibility(View.VISIBLE);
                    binding.lottieDistance.setVisibility(View.GONE);
                    Log.d(TAG, "shift address: " + shift.getAddress());
                    // A distance is computed only when both the current location and a non-empty
                    // address exist.
                    if (currentLocation != null && shift.getAddress() != null && !shift.getAddress().isEmpty()) {
                        if (shift.getAddress() != null) {
                            // INVISIBLE rather than GONE keeps the row's space while the address
                            // lookup runs.
                            binding.llDistance.setVisibility(View.INVISIBLE);
                            Commons.getLatLngFromAddress(binding.getRoot().getContext(), shift.getAddress(), latLng -> {
                                // the row may show another shift by the time the address is found
                                if (binding.getShift() != shift) return;
                                if (latLng != null) {
                                    Location startPoint = new Location("Point A");
                                    startPoint.setLatitude(currentLocation.latitude);
                                    startPoint.setLongitude(currentLocation.longitude);

                                    Location endPoint = new Location("Point B");
                                    endPoint.setLatitude(latLng.latitude);
                                    endPoint.setLongitude(latLng.longitude);

                                    // Calculate distance to the shift address
                                    float distance = startPoint.distanceTo(endPoint);
                                    binding.tvDistance.setText(Commons.distanceDisplay(distance));

                                    // Show Distance
                                    binding.llDistance.setVisibility(View.VISIBLE);
                                } else {
                                    // Could Not Get Shift Address Lat Lng
                                    binding.llDistance.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else {
                            binding.llDistance.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // No current location or empty address
                        binding.lottieDistance.setVisibility(View.GONE);
                        // Here the row is GONE, not INVISIBLE, so no space is kept when no
                        // distance can ever be shown.
                        binding.llDistance.setVisibility(View.GONE);
                    }
                } else {
                    // Hide Location Icon
                    binding.llLocation.setVisibility(View.GONE);
                    binding.lottieDistance.setVisibility(View.GONE);
                }
                // The rate row is hidden when rate() returns an empty string, and rate() is called
                // directly on the result, so it must not return null.
                binding.tvRate.setVisibility(!shift.rate().isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
