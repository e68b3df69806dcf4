/*
 * Callback that takes a single boolean result.
 */
package com.velvabex.gametools.extra;

public interface BoolCallback {
    void onResult(boolean result);
}
