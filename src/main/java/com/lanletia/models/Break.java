/*
 * Pairs the two punches of one break, which Gson reads from the break_out and break_in keys;
 * either one is null when the server sends no value for it.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A break: its start (break out) and its end (break in). */
public class Break implements Serializable {

    @SerializedName("break_out")
    private BreakOut breakOut;
    @SerializedName("break_in")
    private BreakIn breakIn;

    public BreakOut getBreakOut() {
        return breakOut;
    }

    public void setBreakOut(BreakOut breakOut) {
        this.breakOut = breakOut;
    }

    public BreakIn getBreakIn() {
        return breakIn;
    }

    public void setBreakIn(BreakIn breakIn) {
        this.breakIn = breakIn;
    }
}
