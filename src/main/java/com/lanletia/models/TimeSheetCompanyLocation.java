/*
 * Gson model of one company location and its time keeping settings: names, time zone, manager
 * signing flags, strict rules, two geolocation rule objects and an optional fence. Because it is
 * Serializable, a location can travel inside GetTimeSheetData.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A company location with its time keeping rules. */
public class TimeSheetCompanyLocation implements Serializable {

    @SerializedName("location_id")
    private String locationId;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("time_zone")
    private String timeZone;
    @SerializedName("geolocation_msg")
    private String geolocationMsg;
    @SerializedName("notify_manager_to_sign")
    private boolean notifyManagerToSign;
    @SerializedName("allow_available_manager")
    private boolean allowAvailableManager;
    /**
     * The strict, required geofencing and enforce geolocation objects start as defaults, so their
     * getters return an object even when the JSON omits them.
     */
    private TimeSheetStrict strict = new TimeSheetStrict();
    @SerializedName("required_geo_fencing_v2")
    private TimeSheetRequiredGeoFencingV2 requiredGeoFencingV2 = new TimeSheetRequiredGeoFencingV2();
    @SerializedName("enforce_geo_location_v2")
    private TimeSheetEnforceGeoLocationV2 enforceGeoLocationV2 = new TimeSheetEnforceGeoLocationV2();
    /**
     * Has no default, so it is null when absent and callers must check it before use.
     */
    private Geofencing geofencing;

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getGeolocationMsg() {
        return geolocationMsg;
    }

    public boolean isNotifyManagerToSign() {
        return notifyManagerToSign;
    }

    public boolean isAllowAvailableManager() {
        return allowAvailableManager;
    }

    public TimeSheetStrict getStrict() {
        return strict;
    }

    public TimeSheetRequiredGeoFencingV2 getRequiredGeoFencingV2() {
        return requiredGeoFencingV2;
    }

    public TimeSheetEnforceGeoLocationV2 getEnforceGeoLocationV2() {
        return enforceGeoLocationV2;
    }

    public Geofencing getGeofencing() {
        return geofencing;
    }
}
