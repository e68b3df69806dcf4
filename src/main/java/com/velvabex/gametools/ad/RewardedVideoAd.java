/*
 * Listener for a rewarded video result: reward granted, ad shown, and eCPM.
 */
package com.velvabex.gametools.ad;

public final class RewardedVideoAd {
    public interface AdListener {
        void onResult(boolean reward, boolean shown, int eCpm);
    }

    private RewardedVideoAd() {
    }
}
