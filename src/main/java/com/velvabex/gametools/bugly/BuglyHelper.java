package com.velvabex.gametools.bugly;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Tags crash reports with the user and the distribution channel.
 */
public final class BuglyHelper {
    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public static void setChannel(String channel) {
        CrashReport.setAppChannel(channel);
    }

    private BuglyHelper() {
        throw new AssertionError("");
    }
}
