package com.velvabex.gametools.login;

import android.app.Activity;

/**
 * A login method, registered with LoginManager.registAdapter under its method name.
 */
public abstract class LoginAdapter {
    public abstract void init(Activity activity);

    public abstract void login(Callback callback);

    public abstract void logout();

    public interface Callback {
        void onResult(boolean success, LoginResult result);
    }
}
