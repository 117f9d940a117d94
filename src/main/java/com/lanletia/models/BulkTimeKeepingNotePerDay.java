package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** A note on one time card, sent in bulk. */
public class BulkTimeKeepingNotePerDay {

    @SerializedName("timecard_id")
    private final String timecardId;
    private final String note;

    public BulkTimeKeepingNotePerDay(String timecardId, String note) {
        this.timecardId = timecardId;
        this.note = note;
    }
}
