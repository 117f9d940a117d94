package com.lanletia.models;

/** Whether a location refuses clock in / clock out outside its fence. */
public class TimeSheetEnforceGeoLocationV2 extends TimeSheetRequiredGeoFencingV2 {
}
