/*
 * Static helpers shared across the SDK, kept in a class that cannot be instantiated. One Gson
 * instance backs the JSON conversions. The application-name and orientation lookups read from the
 * game activity held by GTCore. Exiting first lets SDKManager handle the exit and only then ends
 * the process. The remaining helpers check phone numbers, hash strings with MD5 and open URLs.
 */
package com.velvabex.gametools.uitls;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.extra.SDKManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class Utils {

    /**
     * Reused by gson(), fromJson and toJson rather than building a new Gson per call.
     */
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    private Utils() {
        // Throwing means that even reflective construction cannot produce an instance.
        throw new AssertionError("");
    }

    public interface JSONCallback {
        /**
         * 回调函数
         *
         * @param success 是否成功
         * @param result  结果
         */
        void onResult(boolean success, JSONObject result);
    }

    public static void exitApplication() {
        // SDKManager reports whether it handled the exit; only a false result makes the process
        // end here with status 0.
        boolean managed = SDKManager.exitApplication();
        if (!managed) {
            System.exit(0);
        }
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * 获取当前设置的应用名称
     */
    public static String getApplicationName() {
        String applicationName;
        try {
            Context context = GTCore.getInstance().getGameActivity();
            PackageManager packageManager = context.getPackageManager();
            // The label is resolved through its resource id, so any failure yields null instead of
            // a name, for example when the label is not a string resource or no game activity is
            // set.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            applicationName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return applicationName;
    }

    /**
     * 判断是否是竖屏
     */
    public static boolean isPortrait() {
        int orientation = GTCore.getInstance().getGameActivity().getResources()
                .getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isValidPhoneNumber(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        // The whole string must be 11 digits: a 1, then 3–9, then nine more digits. "13812345678"
        // passes; "12812345678" fails on the second digit; "+8613812345678" fails on the plus
        // sign.
        String telRegex = "^1[3-9]\\d{9}$";
        return mobiles.matches(telRegex);
    }


    /**
     * MD5
     */
    public static String md5(String str) {
        // Null or empty input skips hashing and returns "", the same value returned if MD5 is
        // unavailable.
        if (!TextUtils.isEmpty(str)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bs = digest.digest(str.getBytes());
                StringBuilder hexString = new StringBuilder();
                for (byte b : bs) {
                    String hex = Integer.toHexString(b & 0xFF);//抹去int高位的1
                    // A byte such as 0x0A gives "a", padded to "0a", so every byte yields two
                    // characters and the result is 32 uppercase hex characters.
                    if (hex.length() == 1) {
                        hex = 0 + hex;
                    }
                    hexString.append(hex);
                }
                return hexString.toString().toUpperCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 打开浏览器
     *
     * @param context Context
     * @param url     要打开的链接
     */
    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    public static String toJson(Object object) {
        // A JSONObject returns its own text, because Gson reflection would serialize its internal
        // fields rather than its keys and values.
        if (object instanceof JSONObject)
            return object.toString();
        return GSON.toJson(object);
    }

}
