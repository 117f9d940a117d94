package com.lanletia.models;

/** A local notification record (count and time), stored as JSON in a preference. */
public class LocalNotification {

    private int count;
    private long dateTime;

    public LocalNotification(int count, long dateTime) {
        this.count = count;
        this.dateTime = dateTime;
    }

    public int getCount() {
        return count;
    }

    public long getDateTime() {
        return dateTime;
    }
}
