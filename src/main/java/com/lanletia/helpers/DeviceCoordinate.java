/*
 * Reads the fused location client's cached last position once and reports it through a listener,
 * or reports a message when there is no fix, the task fails or permission is missing. Task
 * listeners added this way run on the main thread.
 */
package com.lanletia.helpers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.lanletia.R;

/** Reads the device's last known position through the fused location provider. */
public class DeviceCoordinate {

    public interface DeviceCoordinateListener {
        void onSuccessGetLongLat(LatLng latLng);

        void onFailureGetLongLat(String errorMsg);
    }

    /**
     * Permission is not checked here; a missing grant shows up as the SecurityException caught
     * below.
     */
    @SuppressLint("MissingPermission")
    public void init(Context context, DeviceCoordinateListener listener) {
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(location -> {
                        // getLastLocation yields null when the provider has no recent fix, which
                        // is reported as the not-available message.
                        if (location != null) {
                            listener.onSuccessGetLongLat(new LatLng(location.getLatitude(), location.getLongitude()));
                        } else {
                            listener.onFailureGetLongLat(context.getString(R.string.location_not_available));
                        }
                    })
                    .addOnFailureListener(e -> listener.onFailureGetLongLat(e.getMessage()));
        } catch (SecurityException e) {
            listener.onFailureGetLongLat(e.getMessage());
        }
    }
}
