/*
 * Checks how rewarded video, full-screen and interstitial ads reach the game through the
 * JavaScript and Unity bridges. It runs once with an ad adapter registered with AdManager and once
 * without. The JavaScript side is answered by a callback string that host.js records; the Unity
 * side by a UnityCallback whose text holds JSON.
 */
package com.velvabex.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.host.AdStandIn;
import com.velvabex.gametools.host.UnityCallback;
import com.velvabex.gametools.unity.UnityProxy;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class AdTest extends HostTest {

    /**
     * Unity results arrive asynchronously, so the helper waits for the text before parsing it.
     */
    private JSONObject unityRewardedVideo() throws Exception {
        UnityCallback unity = new UnityCallback();
        UnityProxy.showRewardVideoAd("chest", unity);
        host.await(() -> unity.text != null);
        return new JSONObject(unity.text);
    }

    @Test
    public void rewardedVideoWithoutAdapterTellsNoAds() throws Exception {
        // Clears any adapter that an earlier test registered.
        AdManager.registAdapter(null);
        // Fixes the locale so that the toast text awaited below is predictable.
        Locale.setDefault(Locale.CHINA);
        assertFalse(JavaScriptProxy.isRewardVideoAdReady());
        JavaScriptProxy.showRewardVideoAd("ad1", "k");
        // With no adapter the answer comes at once: shown and reward false, eCPM 0.
        assertEquals("AppProxy.PROXY.callCallback(\"k\",{\"shown\":false,\"reward\":false,\"errorCode\":0,\"errorMsg\":\"\",\"ecpm\":0})", host.js.last());
        host.awaitToast("暂无合适的广告，请稍后再试");
        assertFalse(unityRewardedVideo().getBoolean("shown"));
    }

    @Test
    public void adsThroughTheAdapter() throws Exception {
        AdStandIn ads = new AdStandIn();
        AdManager.registAdapter(ads);
        assertTrue(JavaScriptProxy.isRewardVideoAdReady());
        JavaScriptProxy.showRewardVideoAd("ad1", "k");
        // Awaited because the adapter answers later; the eCPM of 100 comes from the adapter.
        host.await(() -> host.js.has("\"reward\":true"));
        assertEquals("AppProxy.PROXY.callCallback(\"k\",{\"shown\":true,\"reward\":true,\"errorCode\":0,\"errorMsg\":\"\",\"ecpm\":100})", host.js.last());
        assertTrue(unityRewardedVideo().getBoolean("reward"));

        JavaScriptProxy.showFullScreenVideoAd();
        JavaScriptProxy.showInterstitialAd();
        // Each show call reaches the adapter exactly once.
        assertEquals(1, ads.fullscreenShown);
        assertEquals(1, ads.interstitialShown);
    }
}
