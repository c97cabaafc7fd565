/*
 * Read-only user fields. id is 0 and the strings are null when the stored or received JSON lacks
 * them.
 */
package com.project.aimotech.basiclib.http.api.user.dto;

/**
 * The signed-in user; kept as JSON in the preferences (userInfoJson).
 */
public class UserInfo {
    private long id;
    private String name;
    private String mobile;
    private String email;
    private String avatar;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }
}
