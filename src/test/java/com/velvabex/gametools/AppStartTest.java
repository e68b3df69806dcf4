/*
 * Checks the app start: how GTCore.init uses the manifest meta-data and the launcher activity, and
 * that the process lifecycle observer fires. It also checks the launch chain of privacy dialog,
 * config fetch, SDK init and splash, as started from JavaScript, native and Unity calls. Further
 * cases cover declining the policy and a failed config fetch that is retried.
 */
package com.velvabex.gametools;

import static com.velvabex.gametools.host.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.host.GameActivity;
import com.velvabex.gametools.host.GameServer;
import com.velvabex.gametools.host.UnityCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.unity.UnityProxy;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends HostTest {

    @Test
    public void appStartSetsUpCoreWithManifestValuesAndLauncherActivity() {
        // init recorded the launcher activity, so the host's activity became the game activity.
        assertSame(host.activity, GTCore.getInstance().getGameActivity());
        assertTrue(GTCore.getInstance().getMainActivityManager()._mainActivityName.contains(GameActivity.class.getName()));
        // Both values come from the manifest meta-data that init reads.
        assertEquals("gt_demo_app", JavaScriptProxy.getAppId());
        assertEquals("Quick", JavaScriptProxy.getDistributionChannel());
        assertNotNull(HTTPUtils.getRequestQueue());

        // the process lifecycle observer hears the app come to the foreground and leave it
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        second.pause().stop();
        // ProcessLifecycleOwner reports going to the background only after a short delay, hence
        // idling 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        String logs = ShadowLog.getLogsForTag("_[K]_MLO").toString();
        assertTrue(logs, logs.contains("应用回到前台") && logs.contains("应用退到后台"));
    }

    @Test
    public void gameLaunchRunsPrivacyConfigInitAndSplash() {
        // Asking for the platform also starts the launch, as the privacy dialog then appears.
        assertEquals("Android", JavaScriptProxy.getPlatform());
        Dialog privacy = host.awaitDialog(R.id.agree);
        assertFalse(JavaScriptProxy.isPolicyOk());
        host.click(privacy, R.id.agree);
        // The splash closing is signalled to JavaScript as AppProxy.afterSplashAd().
        host.await(() -> host.js.has("AppProxy.afterSplashAd()"));
        assertTrue(JavaScriptProxy.isPolicyOk());
        // The fetched config is the one served by the test server.
        assertEquals(GameServer.PRODUCT_CODE, GTConfig.GameParamsConfig.ProductCode);

        // the native and Unity starts go through the same launch, the policy now agreed
        JavaScriptProxy.startNativeInitialize("0123456789abcdef0123456789abcdef");
        host.await(JavaScriptProxy::isNativeInitialize);
        UnityCallback unity = new UnityCallback();
        UnityProxy.init(unity);
        host.await(() -> unity.bools.contains(true));
    }

    @Test
    public void declinedPrivacyExitsThroughTheChannelAndAsksAgain() {
        UnityCallback unity = new UnityCallback();
        UnityProxy.init(unity);
        host.click(host.awaitDialog(R.id.disagree), R.id.disagree);
        // Declining exits the app, which finishes the activity.
        host.await(host.activity::isFinishing);
        assertFalse(JavaScriptProxy.isPolicyOk());
        // Unity is never called back after a decline.
        assertTrue(unity.bools.isEmpty());

        // The decline was not stored, so the next start asks again.
        UnityProxy.init(unity);
        host.awaitDialog(R.id.disagree);
    }

    @Test
    public void failedConfigFetchOffersRetry() {
        // Pre-agrees the policy so the launch goes straight to the config fetch.
        GTStorage.setStorage("PRIVACY_POLICY", true);
        // Points every request at an address where it fails.
        HTTPUtils.UrlRewriter = url -> "http://127.0.0.1:1/";
        JavaScriptProxy.getPlatform();
        Dialog retry = host.awaitDialog(R.id.content);
        assertEquals("应用配置请求失败，请重试", text(retry, R.id.content));
        // Restores the server before retrying, so the retry succeeds.
        HTTPUtils.UrlRewriter = host.server::rewrite;
        // The retry dialog's agree button runs the fetch again.
        host.click(retry, R.id.agree);
        host.await(() -> host.js.has("AppProxy.afterSplashAd()"));
    }
}
