package com.velvabex.gametools.host;

import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.quickadapter.QuickApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example start (README): the QuickSDK channel app under Robolectric with the stand-ins. It
 * opens the game activity, makes the game's first call, accepts the privacy dialog, logs in with
 * the QuickSDK adapter (passing the real-name check as an adult) and prints what the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    @Test
    public void run() throws Exception {
        GameHost host = new GameHost();
        System.out.println("game -> getPlatform() = " + JavaScriptProxy.getPlatform());
        host.click(host.awaitDialog(R.id.agree), R.id.agree);
        System.out.println("privacy dialog shown, player agreed");
        host.await(() -> host.js.has("afterSplashAd"));
        System.out.println("game -> login(\"" + QuickApplication.LOGIN_METHOD + "\")");
        JavaScriptProxy.login(QuickApplication.LOGIN_METHOD);
        host.passRealName("张三", "110101199001011234");
        System.out.println("real-name dialog shown, player entered an adult's ID");
        host.await(() -> host.js.has("NativeLoginCallback"));
        for (String js : host.js.received) {
            System.out.println("game <- " + js);
        }
        host.stop();
    }
}
