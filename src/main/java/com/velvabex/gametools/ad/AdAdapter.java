package com.velvabex.gametools.ad;

import android.app.Activity;

/**
 * Base for an ad backend. The defaults act as "no ads": the splash closes at once and rewarded
 * video reports not rewarded.
 */
public abstract class AdAdapter {
    public abstract void init();

    public boolean isRewardVideoAdReady(){ return false;}

    public void showSplashAd(Activity mainActivity, SplashAd.AdListener adListener) {
        adListener.onClosed();
    }

    public void showFullscreenVideoAd() {
    }

    public void showInterstitialAd() {
    }

    public void showRewardVideoAd(RewardedVideoAd.AdListener listener) {
        // Report failure at once so a caller waiting on the result is not left hanging.
        listener.onResult(false, false, 0);
    }

    /**
     * 报告广告展示事件
     *
     * @param adType          广告类型
     * @param name            名称
     * @param message         消息
     * @param placementId     位置id
     * @param issuerId        发行人id
     * @param earnedAmount    收入金额
     */
    public void reportAdShowEvent(String adType, String name, String message, String placementId, String issuerId, float earnedAmount) {
        AdManager.reportAdShowEvent(adType, name, message, placementId, issuerId, earnedAmount);
    }

}
