package com.velvabex.gametools.host;

import com.velvabex.gametools.ad.AdAdapter;
import com.velvabex.gametools.ad.RewardedVideoAd;

/**
 * Stand-in for an ad network: every rewarded video is ready and plays through to its reward;
 * fullscreen and interstitial ads are only counted.
 */
public class AdStandIn extends AdAdapter {
    public int fullscreenShown;
    public int interstitialShown;

    @Override
    public void init() {
    }

    @Override
    public boolean isRewardVideoAdReady() {
        return true;
    }

    @Override
    public void showRewardVideoAd(RewardedVideoAd.AdListener listener) {
        listener.onResult(true, true, 100);
    }

    @Override
    public void showFullscreenVideoAd() {
        fullscreenShown++;
    }

    @Override
    public void showInterstitialAd() {
        interstitialShown++;
    }
}
