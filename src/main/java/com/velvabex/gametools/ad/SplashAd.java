/*
 * Listener for a splash ad, called once the splash closes.
 */
package com.velvabex.gametools.ad;

public final class SplashAd {
    public interface AdListener {
        void onClosed();
    }

    private SplashAd() {
    }
}
