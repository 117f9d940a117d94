package com.lanletia.timesheet.presenter.request_bodies;

import java.util.HashMap;
import java.util.List;

/** Captured times to remove, each {timecard_id, type, break_index}. */
public class SyncDeletedTimeCardsBody {

    private final List<HashMap<String, String>> body;

    public SyncDeletedTimeCardsBody(List<HashMap<String, String>> body) {
        this.body = body;
    }
}
