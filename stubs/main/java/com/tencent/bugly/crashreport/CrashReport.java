package com.tencent.bugly.crashreport;

/**
 * Stand-in for Bugly's crash-report service, served only as a device AAR: keeps the tags that
 * crash reports would carry.
 */
public final class CrashReport {
    private static String USER_ID = "";
    private static String APP_CHANNEL = "";

    public static void setUserId(String userId) {
        USER_ID = userId;
    }

    public static void setAppChannel(String appChannel) {
        APP_CHANNEL = appChannel;
    }

    private CrashReport() {
    }
}
