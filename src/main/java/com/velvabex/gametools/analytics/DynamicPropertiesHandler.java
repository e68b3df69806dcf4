/*
 * Supplies properties built afresh for each tracked analytics event.
 */
package com.velvabex.gametools.analytics;

import org.json.JSONObject;

public interface DynamicPropertiesHandler {
    JSONObject getDynamicSuperProperties();
}
