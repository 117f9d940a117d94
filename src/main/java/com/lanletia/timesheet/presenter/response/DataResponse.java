package com.lanletia.timesheet.presenter.response;

/** A time keeping answer with its "data". */
public class DataResponse<T> extends UpdateTimeCardResponse {

    private T data;

    public T getData() {
        return data;
    }
}
