/*
 * Shared base of the four punch types, holding the capture time, coordinate and submit time. Being
 * abstract, it can only be created as a specific punch kind.
 */
package com.lanletia.models;

import com.lanletia.timesheet.presenter.request_bodies.BodyCoordinate;

import java.io.Serializable;

/** A captured time (millis), where it was taken and when it was submitted. */
public abstract class TimePunch implements Serializable {

    /**
     * Boxed, so an unset time stays null and can be told apart from 0; submitted, a primitive,
     * simply reads 0 when unset.
     */
    private Long time;
    private BodyCoordinate coordinate;
    private long submitted;

    public Long getTime() {
        return time;
    }

    /**
     * Takes a primitive, so this setter cannot clear the time back to null.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public BodyCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(BodyCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public long getSubmitted() {
        return submitted;
    }

    public void setSubmitted(long submitted) {
        this.submitted = submitted;
    }
}
