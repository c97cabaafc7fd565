/*
 * Pairs the session token with its user. Both are null if the answer omits them.
 */
package com.project.aimotech.basiclib.http.api.user.dto;

/**
 * Answer of sign-in and sign-up.
 */
public class UserToken {
    private String token;
    private UserInfo user;

    public String getToken() {
        return token;
    }

    public UserInfo getUser() {
        return user;
    }
}
