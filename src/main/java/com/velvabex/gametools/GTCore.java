package com.velvabex.gametools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.ActivityMainListener;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.MainActivityManager;
import com.velvabex.gametools.extra.MyLifecycleObserver;
import com.velvabex.gametools.extra.PrivacyPolicy;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;

/**
 * The SDK's core. The host app's Application calls init; the game starts it with startGame.
 */
public final class GTCore {
    private static final String TAG = "GTCore";

    private static final GTCore INSTANCE = new GTCore();

    private final MainActivityManager mainActivityManager = new MainActivityManager();

    public static GTCore getInstance() {
        return INSTANCE;
    }

    public MainActivityManager getMainActivityManager() {
        return mainActivityManager;
    }

    public Activity getGameActivity() {
        return mainActivityManager.getMainActivity();
    }

    /**
     * Sets the SDK going. The app id and distribution channel come from the app manifest's
     * meta-data of the same names, and the launcher activity is taken as the main game activity.
     */
    public void init(Application application) {
        GTStorage.init(application);
        HTTPUtils.init(application);
        application.registerActivityLifecycleCallbacks(new ActivityMainListener());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyLifecycleObserver());
        PackageManager packageManager = application.getPackageManager();
        try {
            Bundle metaData = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String key : new String[]{"INTERNAL_STORAGE_APPID", "INTERNAL_DISTRIBUTION_CHANNEL"}) {
                Object value = metaData == null ? null : metaData.get(key);
                if (value != null) {
                    GTStorage.setStorage(key, value.toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.out);
        }
        Intent launch = packageManager.getLaunchIntentForPackage(application.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            mainActivityManager._mainActivityName.add(launch.getComponent().getClassName());
        }
        Logger.d(TAG, "init %s", mainActivityManager._mainActivityName);
    }

    /**
     * Privacy consent, game config, SDK, login, ad and IAP init, then the splash. callback gets
     * true once the splash closes. Declining the privacy policy exits the app.
     */
    public void startGame(BoolCallback callback) {
        Activity activity = getGameActivity();
        new PrivacyPolicy().show(activity, agree -> {
            if (!agree) {
                Utils.exitApplication();
                return;
            }
            GTConfig.fetchGameConfig(() -> {
                SDKManager.init(activity);
                LoginManager.init(activity);
                AdManager.init();
                IAPManager.init();
                AdManager.showSplashAd(activity, () -> callback.onResult(true));
            });
        });
    }

    private GTCore() {
    }
}
