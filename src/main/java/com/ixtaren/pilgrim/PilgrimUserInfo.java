/*
 * Holds the app's user id. getUserId and userId return the same field, which stays null until it
 * is set.
 */
package com.ixtaren.pilgrim;

/**
 * What the app tells the SDK about its user.
 */
public class PilgrimUserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public String userId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
