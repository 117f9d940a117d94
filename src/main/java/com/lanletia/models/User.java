/*
 * Plain holder of the stored user's id, names, email, phone and avatar, with a getter and a setter
 * for each field.
 */
package com.lanletia.models;

/** The app user stored locally in TBL_USER. */
public class User {

    /**
     * Public as well as behind getUserID, so ProfileInfoPresenter reads it directly; the field and
     * the getter always give the same value.
     */
    public String userID;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String avatar;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
