/*
 * Keeps app settings in an MMKV store and exposes it through static typed overloads, so each value
 * type has a getStorage with a default and a matching setStorage. init must run once before any
 * other call, because every accessor dereferences KV, which stays null until then.
 */
package com.velvabex.gametools.storage;

import android.app.Application;

import com.velvabex.gametools.uitls.Utils;
import com.tencent.mmkv.MMKV;

import java.util.Set;

/**
 * 本地缓存
 */
public final class GTStorage {
    /**
     * Main store, opened by init under the package name with a crypt key from Utils.md5 of that
     * name, so each app reads only its own data.
     */
    private static MMKV KV;
    private static MMKV GameKV;
    /**
     * Returns defaultValue when the key has never been written.
     */
    public static float getStorage(String key, float defaultValue) {
        return KV.getFloat(key, defaultValue);
    }

    public static void setStorage(String key, float data) {
        KV.putFloat(key, data);
    }

    public static int getStorage(String key, int defaultValue) {
        return KV.getInt(key, defaultValue);
    }

    public static void setStorage(String key, int data) {
        KV.putInt(key, data);
    }

    public static long getStorage(String key, long defaultValue) {
        return KV.getLong(key, defaultValue);
    }

    public static void setStorage(String key, long data) {
        KV.putLong(key, data);
    }

    public static String getStorage(String key, String defaultValue) {
        return KV.getString(key, defaultValue);
    }

    public static void setStorage(String key, String data) {
        KV.putString(key, data);
    }


    public static Set<String> getStorage(String key, Set<String> defaultValue) {
        return KV.getStringSet(key, defaultValue);
    }

    public static void setStorage(String key, Set<String> data) {
        KV.putStringSet(key, data);
    }

    public static boolean getStorage(String key, boolean defaultValue) {
        return KV.getBoolean(key, defaultValue);
    }

    public static void setStorage(String key, boolean data) {
        KV.putBoolean(key, data);
    }

    private GTStorage() {
        throw new AssertionError("");
    }


    public static boolean containsKey(String key) {
        return KV.containsKey(key);
    }

    public static void init(Application application) {
        // The null check makes a second init a no-op, so MMKV.initialize runs once.
        if (null == KV) {
            MMKV.initialize(application);
            String appId = application.getPackageName();
            KV = MMKV.mmkvWithID(appId, MMKV.SINGLE_PROCESS_MODE, Utils.md5(appId));
            // Second store, whose ID is the package name plus ".gamestorage", with its crypt key
            // built the same way.
            GameKV =  MMKV.mmkvWithID(appId + ".gamestorage", MMKV.SINGLE_PROCESS_MODE, Utils.md5(appId + ".gamestorage"));
        }
    }

    public static void remove(String key) {
        KV.remove(key);
    }
}
