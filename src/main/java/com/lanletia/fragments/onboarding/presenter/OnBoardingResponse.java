package com.lanletia.fragments.onboarding.presenter;

import com.google.gson.annotations.SerializedName;

/** Whether the user has an onboarding packet and how many of its forms are still to fill in. */
public class OnBoardingResponse {
    @SerializedName("has_packet")
    private boolean hasPacket;
    @SerializedName("active_forms")
    private int activeForms;

    public boolean getHasPacket() {
        return hasPacket;
    }

    public int getActiveForms() {
        return activeForms;
    }
}
