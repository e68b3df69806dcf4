/*
 * Base for SDK adapters. Building any subclass registers it with SDKManager. Subclasses must
 * implement init, while the other hooks default to a no-op, true, false or an empty JSON object.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;

import org.json.JSONObject;

public abstract class SDKAdapter {

    /**
     * Registration runs in the constructor, before subclass field initializers, so the manager
     * receives the object before it is fully built.
     */
    public SDKAdapter() {
        SDKManager.registAdapter(this);
    }

    public abstract void init(Activity activity);


    public boolean needCheckAntiAddiction() {
        return true;
    }

    /**
     * 上报角色信息
     */
    public void reportGameRoleInfo(String roleDetailInfo) {
    }

    public void onUserLogin() {
    }

    public void onUserLogout() {
    }

    public boolean exitApplication() {
        return false;
    }

    public JSONObject getExtraInfo() {
        return new JSONObject();
    }
}
