package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A location's fence: its centre and radius (in meters; radiusFormat is the unit shown). */
public class Geofencing implements Serializable {

    private double latitude;
    private double longitude;
    private double radius;
    @SerializedName("radius_format")
    private String radiusFormat;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public String getRadiusFormat() {
        return radiusFormat;
    }
}
