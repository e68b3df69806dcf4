package com.velvabex.gametools.analytics;

/**
 * Handed in by Unity: the dynamic properties as JSON text.
 */
public interface StringDynamicPropertiesHandler {
    String GetDynamicProperties();
}
