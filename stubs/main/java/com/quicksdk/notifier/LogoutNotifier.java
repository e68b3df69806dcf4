package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK channel SDK's notifier of the same name.
 */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String msg, String trace);
}
