/*
 * Serializable latitude/longitude pair that Gson sends as a captured time's
 * employee_time_coordinate.
 */
package com.lanletia.timesheet.presenter.request_bodies;

import java.io.Serializable;

public class BodyCoordinate implements Serializable {

    private final double latitude;
    private final double longitude;

    public BodyCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
