package com.velvabex.gametools.host;

import com.velvabex.gametools.extra.NativeCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the callback that Unity hands in (an AndroidJavaProxy): keeps what it receives.
 */
public class UnityCallback implements NativeCallback {
    public final List<Boolean> bools = new CopyOnWriteArrayList<>();
    public volatile String text;

    @Override
    public void OnBoolResult(boolean result) {
        bools.add(result);
    }

    @Override
    public void OnStringResult(String result) {
        text = result;
    }
}
