package com.velvabex.gametools.extra;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Static front over one channel SDK adapter. Until an adapter registers, every call answers as
 * the SDKAdapter base does.
 */
public final class SDKManager {
    private static SDKAdapter ADAPTER;

    /**
     * Called by SDKAdapter's constructor. Replaces any earlier adapter.
     */
    public static void registAdapter(SDKAdapter adapter) {
        ADAPTER = adapter;
    }

    public static void init(Activity activity) {
        if (ADAPTER != null) {
            ADAPTER.init(activity);
        }
    }

    /**
     * The game's role report, for the channel SDK.
     */
    public static void reportGameRoleInfo(String roleDetailInfo) {
        if (ADAPTER != null) {
            ADAPTER.reportGameRoleInfo(roleDetailInfo);
        }
    }

    public static boolean needCheckAntiAddiction() {
        return ADAPTER == null || ADAPTER.needCheckAntiAddiction();
    }

    public static void onUserLogin() {
        if (ADAPTER != null) {
            ADAPTER.onUserLogin();
        }
    }

    public static void onUserLogout() {
        if (ADAPTER != null) {
            ADAPTER.onUserLogout();
        }
    }

    /**
     * True when the adapter took over the exit.
     */
    public static boolean exitApplication() {
        return ADAPTER != null && ADAPTER.exitApplication();
    }

    public static JSONObject getExtraInfo() {
        return ADAPTER != null ? ADAPTER.getExtraInfo() : new JSONObject();
    }

    private SDKManager() {
        throw new AssertionError("");
    }
}
