/*
 * Acts as a static front for advertising. At most one registered AdAdapter receives every show and
 * readiness call. When none is registered, each call either does nothing or gives a no-result
 * answer: false, a closed splash, or a failed reward. Adapters report shown ads back through
 * reportAdShowEvent, which passes each report to every watcher added with watchAdAward.
 * registAdapter must run before init for init to reach the adapter.
 */
package com.velvabex.gametools.ad;

import android.app.Activity;

import com.velvabex.gametools.GTCore;

import java.util.LinkedList;
import java.util.TimerTask;

public class AdManager {
    /**
     * This is a single slot, so a later registAdapter call replaces the earlier adapter instead of
     * adding a second one.
     */
    private static AdAdapter ADAPTER;

    /**
     * Watchers are notified in the order they were added, and a watcher added twice is notified
     * twice. No method in this class removes a watcher.
     */
    private static final LinkedList<AdAwardWatcher> AD_AWARD_WATCHERS = new LinkedList<>();

    public static void init() {
        if (ADAPTER != null) {
            ADAPTER.init();
        }
    }

    public static boolean isRewardVideoAdReady(){
        if (ADAPTER != null) {
            return ADAPTER.isRewardVideoAdReady();
        }
        return false;
    }

    public static void registAdapter(AdAdapter adapter) {
        ADAPTER = adapter;
    }

    /**
     * The method is protected so that AdAdapter.reportAdShowEvent, in the same package, can
     * forward events into the watcher list.
     */
    protected static void reportAdShowEvent(String adType, String name, String message, String placementId, String issuerId, float earnedAmount) {
        for (AdAwardWatcher adAwardWatcher : AD_AWARD_WATCHERS) {
            adAwardWatcher.onAward(adType, name, message, placementId, issuerId, earnedAmount);
        }
    }

    public static void showFullscreenVideoAd() {
        if (ADAPTER != null) {
            ADAPTER.showFullscreenVideoAd();
        }
    }

    public static void showInterstitialAd() {
        if (ADAPTER != null) {
            ADAPTER.showInterstitialAd();
        }
    }

    public static void showRewardVideoAd(RewardedVideoAd.AdListener listener) {
        if (ADAPTER != null) {
            // The adapter call is posted to the game activity's UI thread. The TimerTask only
            // serves as a Runnable here; no timer schedules it.
            GTCore.getInstance().getGameActivity().runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    ADAPTER.showRewardVideoAd(listener);
                }
            });
        } else {
            // Without an adapter, the listener receives (false, false, 0) at once on the caller's
            // thread. This is the same result the base AdAdapter gives.
            listener.onResult(false, false, 0);
        }
    }

    public static void showSplashAd(Activity mainActivity, SplashAd.AdListener listener) {
        if (ADAPTER != null) {
            ADAPTER.showSplashAd(mainActivity, listener);
        } else {
            // Unlike the reward path, this path accepts a null listener when no adapter is
            // registered.
            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    /**
     * 监听广告展示
     *
     * @param adAwardWatcher 广告展示监听器
     */
    public static void watchAdAward(AdAwardWatcher adAwardWatcher) {
        AD_AWARD_WATCHERS.add(adAwardWatcher);
    }

    /**
     * 广告展示监听器接口
     */
    public interface AdAwardWatcher {
        /**
         * 广告展示回调
         * @param adType          广告类型
         * @param name            名称
         * @param message         消息
         * @param placementId     位置id
         * @param issuerId        发行人id
         * @param earnedAmount    收入金额
         */
        void onAward(String adType, String name, String message, String placementId, String issuerId, float earnedAmount);
    }
}
