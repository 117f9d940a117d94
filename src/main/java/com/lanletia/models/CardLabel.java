package com.lanletia.models;

/** A dashboard card's label and icon URL, the form every DashboardLabel entry shares. */
public class CardLabel {
    private String label;
    private String icon;

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }
}
