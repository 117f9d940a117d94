package com.lanletia.models;

/** One row of a time card as TimeKeepingProcessor lists it: a time in, a break or a time out. */
public class TimeRecord {

    private TimeIn timeIn;
    private TimeOut timeOut;
    private Break breakTime;
    private long submitted;

    public TimeIn getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(TimeIn timeIn) {
        this.timeIn = timeIn;
    }

    public TimeOut getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(TimeOut timeOut) {
        this.timeOut = timeOut;
    }

    public Break getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(Break breakTime) {
        this.breakTime = breakTime;
    }

    public void setSubmitted(long submitted) {
        this.submitted = submitted;
    }
}
