package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' fused location provider (play-services-location), whose service is
 * not on this host; only the members the app calls. It answers from the platform's LocationManager.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
