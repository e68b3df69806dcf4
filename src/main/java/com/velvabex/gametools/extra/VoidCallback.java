/*
 * Callback with no arguments.
 */
package com.velvabex.gametools.extra;

public interface VoidCallback {
    void onResult();
}
