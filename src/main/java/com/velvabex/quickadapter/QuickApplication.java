package com.velvabex.quickadapter;

import android.app.Application;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.login.LoginManager;

/**
 * The QuickSDK channel build's Application: starts the SDK, registers the channel's SDK adapter
 * and its login under the method name "QuickSDK".
 */
public class QuickApplication extends Application {
    public static final String LOGIN_METHOD = "QuickSDK";

    @Override
    public void onCreate() {
        super.onCreate();
        GTCore.getInstance().init(this);
        new QuickAdapter();
        LoginManager.registAdapter(LOGIN_METHOD, new QuickLoginAdapter());
    }
}
