/*
 * Forwards Android activity lifecycle events to the shared MainActivityManager, but only for
 * activities whose class name passes manager._mainActivityName.contains. The class takes effect
 * only once it is registered as Application.ActivityLifecycleCallbacks. Created and resumed events
 * also store the activity in manager.mainActivity. Destroy and save-state events are ignored.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.uitls.Logger;

public final class ActivityMainListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AML";

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        String Name = activity.getClass().getName();
        // Every created activity gets keep-screen-on set on its window, whether or not it matches.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.d(TAG, "Activity %s created.", Name);
        MainActivityManager manager = GTCore.getInstance().getMainActivityManager();
        // The match uses the fully qualified class name from getName, not the simple name.
        if (manager._mainActivityName.contains(Name)) {
            Logger.d(TAG, "游戏主要Activity:" + Name);
            // The activity is stored before onCreate is forwarded, so the manager's handler can
            // already reach it.
            manager.mainActivity = activity;
            manager.onCreate(bundle);
        }
    }

    /**
     * Destroy events are not forwarded. mainActivity keeps its last value until another matching
     * activity is created or resumed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        String Name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s paused.", Name);
        MainActivityManager manager = GTCore.getInstance().getMainActivityManager();
        if (manager._mainActivityName.contains(Name)) {
            manager.onPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String Name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s resumed.", Name);
        MainActivityManager manager = GTCore.getInstance().getMainActivityManager();
        if (manager._mainActivityName.contains(Name)) {
            // Storing the activity again on resume means a newly created instance of the same
            // class replaces the one held before.
            manager.mainActivity = activity;
            manager.onResume();
        }


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        String Name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s started.", Name);
        MainActivityManager manager = GTCore.getInstance().getMainActivityManager();
        if (manager._mainActivityName.contains(Name)) {
            manager.onStart();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String Name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s stoped.", Name);
        MainActivityManager manager = GTCore.getInstance().getMainActivityManager();
        if (manager._mainActivityName.contains(Name)) {
            manager.onStop();
        }
    }
}
