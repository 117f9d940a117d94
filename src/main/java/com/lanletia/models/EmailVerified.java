/*
 * Gson result of an email check; verified is false unless sent.
 */
package com.lanletia.models;

public class EmailVerified {

    private boolean verified;

    public boolean getVerified() {
        return verified;
    }
}
