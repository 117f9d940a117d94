package com.lanletia.timesheet.presenter.request_bodies;

import java.util.List;

/** Captured times to insert (update false) or to change (update true). */
public class SyncTimeCardsBody {

    private List<BodyUpdateTimeCard> body;

    public List<BodyUpdateTimeCard> getBody() {
        return body;
    }

    public void setBody(List<BodyUpdateTimeCard> body) {
        this.body = body;
    }
}
