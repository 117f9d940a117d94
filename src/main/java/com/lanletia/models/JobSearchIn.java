/*
 * Search-field flags that Gson writes under their own names. Every flag is sent, and each is false
 * until its setter is called.
 */
package com.lanletia.models;

/** Which job fields a keyword search looks in. */
public class JobSearchIn {
    private boolean reference;
    private boolean title;
    private boolean city;
    private boolean state;
    private boolean description;

    public void setReference(boolean reference) {
        this.reference = reference;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public void setCity(boolean city) {
        this.city = city;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setDescription(boolean description) {
        this.description = description;
    }
}
