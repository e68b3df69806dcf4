/*
 * Checks the game-facing JavaScriptProxy calls against the host: modal and loading dialogs,
 * toasts, vibration, typed storage, system and launch info, clipboard, the age-rating tip and the
 * JavaScript bridge itself. Answers travel back as JavaScript text recorded by host.js. Most
 * assertions read its last entry, so each check directly follows the call that produced it.
 * Asynchronous steps are awaited through host before they are asserted.
 */
package com.velvabex.gametools;

import static com.velvabex.gametools.host.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.unity.UnityProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class GameCallsTest extends HostTest {

    @Test
    public void showModalAnswersWithThePressedButtonAsJsonThenPositionally() {
        // Arguments: title, content, cancel text, confirm text and callback key.
        JavaScriptProxy.showModal("标题", "内容", "取消", "确认", "k1");
        Dialog modal = host.awaitDialog(R.id.agree);
        assertEquals("取消", text(modal, R.id.disagree));
        assertEquals("确认", text(modal, R.id.agree));
        host.click(modal, R.id.agree);
        // Before gameIsReady, the answer goes through gt.native.invokeCallback as JSON holding
        // both flags.
        assertEquals("gt.native.invokeCallback('k1',true,'{\"confirm\":true,\"cancel\":false}')", host.js.last());

        JavaScriptProxy.showModal("标题", "内容", "取消", "确认", "k2");
        host.click(host.awaitDialog(R.id.disagree), R.id.disagree);
        assertEquals("gt.native.invokeCallback('k2',true,'{\"confirm\":false,\"cancel\":true}')", host.js.last());

        // a confirm-only modal shows its confirm text on the agree button and hides the other
        JavaScriptProxy.showModal("标题", "内容", "", "知道了", "k3");
        modal = host.awaitDialog(R.id.agree);
        assertEquals("知道了", text(modal, R.id.agree));
        // An empty cancel text hides the cancel button.
        assertEquals(View.GONE, modal.findViewById(R.id.disagree).getVisibility());

        // the four-argument overload takes confirm first
        JavaScriptProxy.showModal("标题", "内容", "好的", "算了");
        modal = host.awaitDialog(R.id.agree);
        assertEquals("好的", text(modal, R.id.agree));
        assertEquals("算了", text(modal, R.id.disagree));

        GTStorage.setStorage("PRIVACY_POLICY", true);
        // From here on, answers go through AppProxy.PROXY.callCallback with confirm and cancel as
        // separate booleans.
        JavaScriptProxy.gameIsReady();
        JavaScriptProxy.showModal("标题", "内容", "取消", "确认", "k4");
        host.click(host.awaitDialog(R.id.agree), R.id.agree);
        // Awaited, unlike the earlier checks, which read the last entry directly.
        host.await(() -> host.js.has("AppProxy.PROXY.callCallback(\"k4\",true,false)"));
    }

    @Test
    public void toastsAndLoading() throws Exception {
        // A JSON argument shows its title and also leaves console.log() in the JavaScript record.
        JavaScriptProxy.showToast("{\"title\":\"下单失败\"}");
        host.awaitToast("下单失败");
        assertEquals("console.log()", host.js.last());
        // Text that is not JSON is shown as given.
        JavaScriptProxy.showToast("{not json");
        host.awaitToast("{not json");
        // The overload with a duration in milliseconds.
        JavaScriptProxy.showToast("稍后", 3000);
        host.awaitToast("稍后");

        JavaScriptProxy.showLoading("加载中");
        Dialog loading = host.awaitDialog(R.id.title);
        assertEquals("加载中", text(loading, R.id.title));
        JavaScriptProxy.hideLoading();
        // Hiding is not assumed to be immediate, so the test waits.
        host.await(() -> !loading.isShowing());

        // hidden from the game's thread straight after it was asked for, it does not stay
        Thread game = new Thread(() -> {
            JavaScriptProxy.showLoading("加载中");
            JavaScriptProxy.hideLoading();
        });
        // Both calls come from another thread in order; running 100 ms lets them reach the main
        // thread, after which the dialog must be hidden.
        game.start();
        game.join();
        host.run(100);
        assertFalse(host.dialog().isShowing());
    }

    @Test
    public void vibrations() {
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        JavaScriptProxy.vibrateShort();
        // A short vibration is 15 ms, a long one 400 ms, and vibrate takes its argument in ms.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        JavaScriptProxy.vibrateLong();
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        JavaScriptProxy.vibrate(70);
        assertEquals(70, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void storageKeepsEveryTypeAndTellsTicket() {
        // One value of each supported type, read back through the matching overload.
        JavaScriptProxy.setStorage("f", 1.5f);
        JavaScriptProxy.setStorage("i", 7);
        JavaScriptProxy.setStorage("l", 1L << 40);
        JavaScriptProxy.setStorage("s", "text");
        JavaScriptProxy.setStorage("set", new HashSet<>(Collections.singleton("a")));
        JavaScriptProxy.setStorage("b", true);
        assertEquals(1.5f, JavaScriptProxy.getStorage("f", 0f), 0);
        assertEquals(7, JavaScriptProxy.getStorage("i", 0));
        assertEquals(1L << 40, JavaScriptProxy.getStorage("l", 0L));
        assertEquals("text", JavaScriptProxy.getStorage("s", ""));
        // The null default only picks the Set overload.
        assertEquals(Collections.singleton("a"), JavaScriptProxy.getStorage("set", (Set<String>) null));
        assertTrue(JavaScriptProxy.getStorage("b", false));
        // A missing key returns the given default.
        assertEquals("none", JavaScriptProxy.getStorage("missing", "none"));

        // hasTicket checks whether the key is stored at all, so any stored value makes it true.
        assertFalse(JavaScriptProxy.hasTicket());
        GTStorage.setStorage("VELVABEX_USER_TICKET", "");
        assertTrue(JavaScriptProxy.hasTicket());
    }

    @Test
    public void systemAndLaunchInfo() throws Exception {
        JSONObject info = new JSONObject(JavaScriptProxy.getSystemInfoSync());
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        // Here both the screen width and the safe-area width equal the full display width.
        assertEquals(width, info.getInt("screenWidth"));
        assertEquals(width, info.getJSONObject("safeArea").getInt("width"));
        assertEquals("Quick", info.getString("distributionChannel"));

        // Launch options carry the app id and the channel under query.
        JSONObject query = new JSONObject(JavaScriptProxy.getLaunchOptions()).getJSONObject("query");
        assertEquals("gt_demo_app", query.getString("appId"));
        assertEquals("Quick", query.getString("distributionChannel"));

        assertEquals(host.activity.getPackageName(), JavaScriptProxy.getPackageName());
        Locale.setDefault(Locale.CHINA);
        // The language is the language and region joined by a hyphen.
        assertEquals("zh-CN", JavaScriptProxy.getLanguage());
    }

    @Test
    public void clipboard() {
        // An empty clipboard reads as an empty string.
        assertEquals("", JavaScriptProxy.getClipboardData());
        JavaScriptProxy.setClipboardData("邀请码 42");
        assertEquals("邀请码 42", JavaScriptProxy.getClipboardData());
    }

    @Test
    public void cadpaTipFromJsAndUnity() {
        // With no stored tip, the dialog shows its built-in text.
        JavaScriptProxy.showCADPATip();
        Dialog tip = host.awaitDialog(R.id.btn_close);
        assertTrue(text(tip, R.id.content).startsWith("1）本游戏是一款玩法简单的合成类游戏"));
        host.click(tip, R.id.btn_close);
        assertFalse(tip.isShowing());

        // A stored INTERNAL_CADPA_TIP replaces the tip text.
        GTStorage.setStorage("INTERNAL_CADPA_TIP", "适龄提示：8+");
        UnityProxy.showCADPATip();
        // Waits for a new dialog, not the one closed above.
        host.await(() -> host.dialog() != tip && host.dialog().isShowing());
        assertEquals("适龄提示：8+", text(host.dialog(), R.id.content));
        // Removed so that later tests see the built-in text again.
        GTStorage.remove("INTERNAL_CADPA_TIP");
    }

    @Test
    public void jsBridgeCallbacks() throws Exception {
        // Each argument is written as a JavaScript literal: strings quoted, numbers and booleans
        // bare, JSON objects inline.
        JavaScriptProxy.callJSCallback("k", new Object[]{"s", 2, true, new JSONObject().put("a", 1)});
        assertEquals("AppProxy.PROXY.callCallback(\"k\",\"s\",2,true,{\"a\":1})", host.js.last());
        JavaScriptProxy.callJSCallbackWithJson("k", new JSONObject().put("t", "it's a\\b"));
        // The JSON goes in single quotes: the backslash, already doubled by JSON, is doubled
        // again, and the apostrophe gets one backslash.
        assertEquals("gt.native.invokeCallback('k',true,'{\"t\":\"it\\'s a\\\\\\\\b\"}')", host.js.last());
        // Code passes through unchanged.
        JavaScriptProxy.runJSCode("x()");
        assertEquals("x()", host.js.last());

        // as the process starts: JS sent before the engine registers its runner waits for gameIsReady
        Field queue = JavaScriptProxy.class.getDeclaredField("JSCodes");
        // Swaps in an empty private queue so the check sees only early().
        queue.setAccessible(true);
        queue.set(null, new ArrayList<String>());
        // With no runner, as before the engine registers one, the code is queued.
        JavaScriptProxy.setJSCodeRunner(null);
        JavaScriptProxy.runJSCode("early()");
        JavaScriptProxy.setJSCodeRunner(host.js);
        // gameIsReady hands the queued code to the runner.
        JavaScriptProxy.gameIsReady();
        assertTrue(host.js.has("early()"));
    }
}
