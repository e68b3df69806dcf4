package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/**
 * Stand-in for the QuickSDK channel SDK's account API. Login signs in the user of this device
 * (an id made once and kept in the app's preferences) without a UI.
 */
public final class User {
    private static final User INSTANCE = new User();

    private GameRoleInfo roleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("quicksdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).commit();
        }
        UserInfo info = new UserInfo(uid, "玩家" + uid.substring(0, 6));
        Sdk.MAIN.post(() -> QuickSDK.getInstance().loginNotifier.onSuccess(info));
    }

    public void logout(Activity activity) {
        Sdk.MAIN.post(() -> QuickSDK.getInstance().logoutNotifier.onSuccess());
    }

    /**
     * Keeps the role the game reported last.
     */
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        this.roleInfo = roleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return roleInfo;
    }

    private User() {
    }
}
