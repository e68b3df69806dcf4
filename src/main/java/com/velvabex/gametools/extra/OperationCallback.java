/*
 * Callback that takes a success flag and JSON parameters.
 */
package com.velvabex.gametools.extra;

import org.json.JSONObject;

public interface OperationCallback {
    void onResult(boolean success, JSONObject params);
}
