/*
 * Gson model of a manager with separate names and a full name; getInitials builds short badge text
 * from the two name parts.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** A manager who can sign a time card. */
public class ManagerInfo {

    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("full_name")
    private String fullName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /** The first letters of the first and last names, e.g. "JD". */
    public String getInitials() {
        // Either part may be missing: a first name alone gives one letter, and two missing parts
        // give an empty string.
        return initial(firstName) + initial(lastName);
    }

    private static String initial(String name) {
        // Takes the first char, upper-cased with the default locale.
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }
}
