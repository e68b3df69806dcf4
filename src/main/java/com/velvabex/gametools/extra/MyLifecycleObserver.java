/*
 * Writes an info log line when the lifecycle owner pauses and when it resumes. The create, start,
 * stop and destroy callbacks only delegate to the interface defaults, so only these two
 * transitions leave a trace.
 */
package com.velvabex.gametools.extra;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.velvabex.gametools.uitls.Logger;

public class MyLifecycleObserver implements DefaultLifecycleObserver{

    private static final String TAG = "MLO";

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }


    /**
     * Pause is logged as the app moving to the background and resume as its return to the
     * foreground; nothing else reacts to either transition.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        Logger.i(TAG,"应用退到后台");
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        Logger.i(TAG,"应用回到前台");
    }
}
