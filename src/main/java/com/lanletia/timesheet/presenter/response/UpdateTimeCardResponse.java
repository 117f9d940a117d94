package com.lanletia.timesheet.presenter.response;

/** A time keeping answer's success flag; the other responses add their data to it. */
public class UpdateTimeCardResponse {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    public boolean isSuccess() {
        return success;
    }
}
