/*
 * Connects the game to QuickSDK for startup, role reporting and exit. init registers the init and
 * exit notifiers around Sdk.init; a successful init sets the static initialized flag, which
 * QuickLoginAdapter polls before it lets a login start. reportGameRoleInfo turns the game's JSON
 * role description into a GameRoleInfo, fills fixed values for fields the game does not send, and
 * keeps the result in ShareRoleInfo. exitApplication asks the SDK to exit on the UI thread, and
 * the exit notifier finishes the game activity once the SDK reports success.
 */
package com.velvabex.quickadapter;

import android.app.Activity;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.SDKAdapter;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickAdapter extends SDKAdapter {

    /**
     * Becomes true only on init success and is never reset here; after a failed init it stays
     * false, so pending logins keep waiting.
     */
    protected static boolean initialized = false;

    /**
     * The last valid role report; null until one arrives, and left unchanged when a report is
     * rejected.
     */
    public static GameRoleInfo ShareRoleInfo = null;

    @Override
    public void init(Activity activity) {
        // The init notifier is registered before Sdk.init so it is in place when init reports its
        // result.
        Sdk.getInstance().onCreate(activity);
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Logger.d("QuickAdapter", "初始化成功");
                initialized = true;

            }

            @Override
            public void onFailed(String msg, String trace) {
                Logger.d("QuickAdapter", "初始化失败: msg:%s trace:%s", msg, trace);
            }
        });
        Sdk.getInstance().init(activity, GTConfig.GameParamsConfig.ProductCode, GTConfig.GameParamsConfig.ProductKey);
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onFailed(String msg, String trace) {
                Logger.d("QuickAdapter", "退出游戏失败: msg:%s trace:%s", msg, trace);
            }

            @Override
            public void onSuccess() {
                Logger.d("QuickAdapter", "退出游戏");
                // Exit completes only here, by finishing the activity held by GTCore.
                GTCore.getInstance().getGameActivity().finish();
            }
        });
    }

    @Override
    public void reportGameRoleInfo(String roleInfo) {
        final Activity activity = GTCore.getInstance().getGameActivity();
        try {
            JSONObject roleInfoDic = new JSONObject(roleInfo);
            // The two area fields fill each other: gameArea "" with gameAreaId "12" gives gameArea
            // "12", and the reverse case is handled next.
            if (roleInfoDic.getString("gameArea").isEmpty()) {
                roleInfoDic.put("gameArea", roleInfoDic.getString("gameAreaId"));
            }

            if (roleInfoDic.getString("gameAreaId").isEmpty()) {
                roleInfoDic.put("gameAreaId", roleInfoDic.getString("gameArea"));
            }

            // If both were empty the report is dropped; a missing key instead throws
            // JSONException, caught at the end, and nothing is reported either.
            if (roleInfoDic.getString("gameAreaId").isEmpty()) {
                Logger.e("QuickAdapter", "角色信息上报异常:%s", roleInfo);
                return;
            } else {
                ShareRoleInfo = new GameRoleInfo();
                ShareRoleInfo.setServerID(roleInfoDic.getString("gameAreaId"));
                ShareRoleInfo.setServerName(roleInfoDic.getString("gameArea"));
                ShareRoleInfo.setGameRoleID(roleInfoDic.getString("roleId"));
                ShareRoleInfo.setGameRoleName(roleInfoDic.getString("roleName"));
                String roleLevel = roleInfoDic.getString("roleLevel");

                // A level of "-1" is sent as "1".
                if (roleLevel.contentEquals("-1")) {
                    roleLevel = "1";
                }
                ShareRoleInfo.setGameUserLevel(roleLevel);
                ShareRoleInfo.setGameBalance("0");
                ShareRoleInfo.setVipLevel("1");
                ShareRoleInfo.setPartyName("无");
                ShareRoleInfo.setPartyId("1");
                ShareRoleInfo.setGameRoleGender("未知");

                // gameRolePower is optional and defaults to "1".
                if (roleInfoDic.has("gameRolePower")) {
                    ShareRoleInfo.setGameRolePower(roleInfoDic.getString("gameRolePower"));
                }else{
                    ShareRoleInfo.setGameRolePower("1");
                }
                ShareRoleInfo.setPartyRoleId("1");
                ShareRoleInfo.setPartyRoleName("无");
                ShareRoleInfo.setProfessionId("1");
                ShareRoleInfo.setProfession("无");
                ShareRoleInfo.setFriendlist("无");
                Logger.d("QuickAdapter","上报角色信息:%s", Utils.toJson(ShareRoleInfo));
                // For a new player the creation time is now in epoch seconds, saved under
                // "regist_time_text" and sent with the true flag; the unconditional call below
                // then sends the same info with false.
                if(GTUser.NewPlayer){
                    String registTime=String.valueOf(System.currentTimeMillis()/1000);
                    ShareRoleInfo.setRoleCreateTime(registTime);
                    GTStorage.setStorage("regist_time_text",registTime);
                    User.getInstance().setGameRoleInfo(activity, ShareRoleInfo, true);
                }else{
                    // A returning player reuses the saved time; if none was saved, the current
                    // epoch seconds are used.
                    ShareRoleInfo.setRoleCreateTime(GTStorage.getStorage("regist_time_text",String.valueOf(System.currentTimeMillis()/1000)));
                }

                User.getInstance().setGameRoleInfo(activity, ShareRoleInfo, false);
            }
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }

    }

    /**
     * Returns true at once; the actual exit happens later through the exit notifier.
     */
    @Override
    public boolean exitApplication() {

        final Activity activity = GTCore.getInstance().getGameActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitSdk(activity);
            }
        });
        return true;
    }

    private static void exitSdk(Activity activity) {
        // The result of isShowExitDialog is not used.
        QuickSDK.getInstance().isShowExitDialog();
        Sdk.getInstance().exit(activity);
    }
}
