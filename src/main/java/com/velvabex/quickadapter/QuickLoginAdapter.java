/*
 * Performs player login through QuickSDK and caches the signed-in user for later logins. login
 * first waits, polling each second on a Handler, until QuickAdapter reports the SDK initialized,
 * then either answers at once from the cached UserInfo or registers a login notifier and opens the
 * SDK login on the UI thread. init must run first to register the logout and account-switch
 * notifiers; both remove the stored server ticket and tell SDKManager and the JavaScript layer
 * that the account logged out. Each successful result carries the SDK user name as nickname and
 * the UID as openid.
 */
package com.velvabex.quickadapter;

import android.app.Activity;
import android.os.Handler;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.login.LoginAdapter;
import com.velvabex.gametools.login.LoginResult;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickLoginAdapter extends LoginAdapter {
    /**
     * Cache of the signed-in user: set by a login or account switch, cleared by logout.
     */
    private UserInfo userInfo;

    /**
     * Bound to the looper of the thread that constructs the adapter, so loginCheckTask runs on
     * that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Holds a single callback; a second login call before initialization replaces the first.
     */
    private Callback pendingCallback;

    private final Runnable loginCheckTask = new Runnable() {
        @Override
        public void run() {
            if (QuickAdapter.initialized) {
                // Drops any other queued copies of this task so the wait loop ends before the
                // login proceeds.
                handler.removeCallbacks(loginCheckTask);
                login(pendingCallback);
            } else {
                // Not yet initialized: check again in 1000 ms, with no limit on attempts.
                handler.postDelayed(loginCheckTask, 1000);
            }
        }
    };

    private static void doLogin(Activity activity) {
        User.getInstance().login(activity);
    }

    private static void doLogout(Activity activity) {
        User.getInstance().logout(activity);
    }

    @Override
    public void init(Activity activity) {
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onFailed(String msg, String trace) {
                Logger.d("QuickLogin", "登出失败: msg:%s trace:%s", msg, trace);
            }

            @Override
            public void onSuccess() {
                Logger.d("QuickLogin", "登出成功");
                // Clearing the cache makes the next login open the SDK login instead of reusing
                // the old user.
                userInfo = null;
                GTStorage.remove("VELVABEX_USER_TICKET");
                SDKManager.onUserLogout();
                JavaScriptProxy.onAccountLogout();
            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onCancel() {
                Logger.d("QuickLogin", "切换账号 已取消");
            }

            @Override
            public void onFailed(String msg, String trace) {
                Logger.d("QuickLogin", "切换账号失败: msg:%s trace:%s", msg, trace);
            }

            @Override
            public void onSuccess(final UserInfo info) {
                Logger.d("QuickLogin", "切换账号 成功");
                GTStorage.remove("VELVABEX_USER_TICKET");
                // The new account is cached, so the next login returns it at once without SDK UI,
                // while the logout signals tell the game the previous account is gone.
                userInfo = info;
                SDKManager.onUserLogout();
                JavaScriptProxy.onAccountLogout();
            }
        });
    }

    @Override
    public void login(final Callback callback) {
        if (!QuickAdapter.initialized) {
            pendingCallback = callback;
            handler.post(loginCheckTask);
            return;
        }

        // A cached user is returned at once, with no SDK call.
        if (this.userInfo != null) {
            Logger.d("QuickLogin", "登陆成功:" + Utils.toJson(userInfo));
            LoginResult result = new LoginResult();
            result.nickname = userInfo.getUserName();
            result.openid = userInfo.getUID();
            callback.onResult(true, result);
        } else {
            // The notifier is replaced on every login, so only the callback of the latest call
            // receives the SDK result.
            QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
                @Override
                public void onSuccess(UserInfo info) {
                    Logger.d("QuickLogin", "登陆成功:" + info.getUID());
                    Logger.d("QuickLogin", "puid:" + info.getPlatformUid());
                    Logger.d("QuickLogin", "pusername:" + info.getPlatformUsername());
                    Logger.d("QuickLogin", "pstatus:" + info.getPlatformStatus());
                    Logger.d("QuickLogin", "uid:" + info.getUID());
                    Logger.d("QuickLogin", "username:" + info.getUserName());
                    Logger.d("QuickLogin", "realname:" + info.getRealName());
                    userInfo = info;
                    LoginResult result = new LoginResult();
                    result.nickname = userInfo.getUserName();
                    result.openid = userInfo.getUID();
                    callback.onResult(true, result);
                }

                @Override
                public void onFailed(String msg, String trace) {
                    Logger.d("QuickLogin", "登陆失败: msg:%s trace:%s", msg, trace);
                    LoginResult result = new LoginResult();
                    // Result codes: "-2" for an SDK failure, with the SDK message, and "-1" for a
                    // user cancel.
                    result.code = "-2";
                    result.msg = msg;
                    callback.onResult(false, result);
                }

                @Override
                public void onCancel() {
                    Logger.d("QuickLogin", "用户取消登陆");
                    LoginResult result = new LoginResult();
                    result.code = "-1";
                    result.msg = "取消登陆";
                    callback.onResult(false, result);
                }
            });
            final Activity activity = GTCore.getInstance().getGameActivity();
            activity.runOnUiThread(() -> doLogin(activity));

        }
    }

    @Override
    public void logout() {
        // The cache is cleared before the SDK logout finishes, so a login right after this opens
        // the SDK login.
        userInfo = null;
        final Activity activity = GTCore.getInstance().getGameActivity();
        activity.runOnUiThread(() -> doLogout(activity));
    }
}
