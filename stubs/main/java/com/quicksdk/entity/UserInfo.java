package com.quicksdk.entity;

/**
 * Stand-in for the QuickSDK channel SDK's signed-in user.
 */
public class UserInfo {
    private final String uid;
    private final String userName;

    public UserInfo(String uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPlatformUid() {
        return uid;
    }

    public String getPlatformUsername() {
        return userName;
    }

    public String getPlatformStatus() {
        return "";
    }

    public String getRealName() {
        return "";
    }
}
