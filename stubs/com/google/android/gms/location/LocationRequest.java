package com.google.android.gms.location;

/** Stand-in for Play services' location request (see LocationServices). */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The platform's updates take one interval (setInterval's), so this one is not passed on. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
