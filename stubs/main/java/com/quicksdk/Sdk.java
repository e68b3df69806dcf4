package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QuickSDK channel SDK's entry point. Answers come on the main thread after the
 * call returns, as the SDK's do.
 */
public final class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
    }

    /**
     * Succeeds when the product code and key are given, fails otherwise.
     */
    public void init(Activity activity, String productCode, String productKey) {
        MAIN.post(() -> {
            if (productCode == null || productCode.isEmpty() || productKey == null || productKey.isEmpty()) {
                QuickSDK.getInstance().initNotifier.onFailed("productCode and productKey are required", "");
            } else {
                QuickSDK.getInstance().initNotifier.onSuccess();
            }
        });
    }

    /**
     * Tells the exit notifier, where the game closes itself. Called before the game has set one
     * (a privacy decline comes before init), it finishes the activity itself.
     */
    public void exit(Activity activity) {
        MAIN.post(() -> {
            if (QuickSDK.getInstance().exitNotifier != null) {
                QuickSDK.getInstance().exitNotifier.onSuccess();
            } else {
                activity.finish();
            }
        });
    }

    private Sdk() {
    }
}
