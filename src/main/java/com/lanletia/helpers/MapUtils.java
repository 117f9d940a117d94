/*
 * Tells callers whether any location source is switched on, by asking the system location service
 * about its GPS and network providers.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.location.LocationManager;

public class MapUtils {

    public static boolean isLocationProviderAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so this is true when only network location is on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
