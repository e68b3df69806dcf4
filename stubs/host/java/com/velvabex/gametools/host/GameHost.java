package com.velvabex.gametools.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part under Robolectric (which has already created the app's Application): the game's
 * server stand-in, the JS engine's recorder, the game activity, and the main loop that the engine
 * would run.
 */
public class GameHost {
    public final GameServer server;
    public final JSRecorder js = new JSRecorder();
    public final GameActivity activity;

    public GameHost() throws Exception {
        server = new GameServer();
        HTTPUtils.UrlRewriter = server::rewrite;
        JavaScriptProxy.setJSCodeRunner(js);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Runs the main loop (its clock included) until the condition holds; fails after 15 s.
     */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main loop for about this long.
     */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /**
     * The game's start as a JS game makes it, by a player who agreed to the privacy policy before.
     */
    public void launch() {
        GTStorage.setStorage("PRIVACY_POLICY", true);
        JavaScriptProxy.getPlatform();
        await(() -> js.has("afterSplashAd"));
    }

    /**
     * Fills in and submits the real-name dialog once it shows; returns the dialog.
     */
    public Dialog passRealName(String name, String idcard) {
        Dialog dialog = awaitDialog(R.id.idcard_input);
        type(dialog, R.id.name_input, name);
        type(dialog, R.id.idcard_input, idcard);
        click(dialog, R.id.btn_summit);
        return dialog;
    }

    /**
     * The latest dialog, once it is showing and its content holds this view.
     */
    public Dialog awaitDialog(int viewId) {
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(viewId) != null);
        return dialog();
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(Dialog dialog, int viewId, String text) {
        ((TextView) dialog.findViewById(viewId)).setText(text);
    }

    public static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    public void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public void stop() {
        HTTPUtils.UrlRewriter = null;
        server.stop();
    }
}
