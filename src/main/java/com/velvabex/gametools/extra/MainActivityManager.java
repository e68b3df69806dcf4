package com.velvabex.gametools.extra;

import android.app.Activity;
import android.os.Bundle;

import com.velvabex.gametools.uitls.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the game's main activity. ActivityMainListener sets mainActivity and forwards the
 * lifecycle of every activity whose class name is in _mainActivityName.
 */
public final class MainActivityManager {
    private static final String TAG = "MAM";

    public final Set<String> _mainActivityName = new HashSet<>();

    public Activity mainActivity;

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void onCreate(Bundle bundle) {
        Logger.i(TAG, "主Activity创建");
    }

    public void onStart() {
        Logger.i(TAG, "主Activity启动");
    }

    public void onResume() {
        Logger.i(TAG, "主Activity回到前台");
    }

    public void onPause() {
        Logger.i(TAG, "主Activity退到后台");
    }

    public void onStop() {
        Logger.i(TAG, "主Activity停止");
    }
}
