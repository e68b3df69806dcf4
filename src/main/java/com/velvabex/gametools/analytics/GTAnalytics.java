/*
 * Builds analytics payloads and posts each one on its own through HTTPUtils. Event calls pass
 * through eventProperties, which layers the static defaults, the registered dynamic handler's
 * output and the caller's properties. If timeEvent started a timer for that event name, it also
 * adds an elapsed duration. User-property calls skip this layering and send the caller's JSON as
 * it is. Every call ends in send, which reads GTConfig.GameParamsConfig at that moment, so calls
 * made before it is set are logged and lost rather than queued.
 */
package com.velvabex.gametools.analytics;

import android.os.SystemClock;

import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.user.GTUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events and user properties, posted as JSON to the config's ShushuServerUrl under its
 * ShushuAppId. Nothing is sent before the game config is fetched.
 */
public final class GTAnalytics {
    private static final String TAG = "GTAnalytics";

    /**
     * Shared by all events; eventProperties copies from it into a fresh object, so events never
     * add their own keys to it.
     */
    private static final JSONObject DEFAULT_PROPERTIES = new JSONObject();

    /**
     * Asked on every event, after the defaults are copied; null means there is no dynamic layer.
     */
    private static DynamicPropertiesHandler DYNAMIC_HANDLER;

    /**
     * Start times (elapsed ms) of the events that timeEvent is timing, by event name.
     */
    private static final Map<String, Long> EVENT_TIMERS = new HashMap<>();

    /**
     * An event carries the default properties, then the dynamic handler's, then its own; a timed
     * event also carries #duration in seconds.
     */
    public static void track(String eventName, JSONObject properties) {
        send("track", eventName, eventProperties(eventName, properties));
    }

    /**
     * Sent once per device: later calls with the same name are dropped.
     */
    public static void trackFirst(String eventName, JSONObject properties) {
        // The flag is keyed by event name alone, so later properties do not matter: in the tests,
        // tutorial with step 2 is dropped after step 1.
        String key = "GT_ANALYTICS_FIRST_" + eventName;
        if (!GTStorage.getStorage(key, false)) {
            // The flag is stored before sending, so a call that send then drops for missing config
            // still counts as the first.
            GTStorage.setStorage(key, true);
            send("track_first", eventName, eventProperties(eventName, properties));
        }
    }

    public static void timeEvent(String eventName) {
        // Calling it again for the same name restarts the timer; only the next track or trackFirst
        // of that name reads it and clears it.
        EVENT_TIMERS.put(eventName, SystemClock.elapsedRealtime());
    }

    public static void setDynamicProperties(DynamicPropertiesHandler handler) {
        DYNAMIC_HANDLER = handler;
    }

    /**
     * Adds to the default properties; a key given again takes the new value.
     */
    public static void setDefaultProperties(JSONObject properties) {
        merge(DEFAULT_PROPERTIES, properties);
    }

    public static void setUserProperties(JSONObject properties) {
        // User-property operations carry no event name and get no default properties, no dynamic
        // properties and no duration.
        send("user_set", null, properties);
    }

    public static void setUserFirstProperties(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public static void addUserProperties(JSONObject properties) {
        send("user_add", null, properties);
    }

    public static void appendUserProperties(JSONObject properties) {
        send("user_append", null, properties);
    }

    public static void uniqAppendUserProperties(JSONObject properties) {
        send("user_uniq_append", null, properties);
    }

    private static JSONObject eventProperties(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, DEFAULT_PROPERTIES);
        if (DYNAMIC_HANDLER != null) {
            merge(all, DYNAMIC_HANDLER.getDynamicSuperProperties());
        }
        // Merged last, so the caller wins on clashing keys: default level 1, dynamic level 3 and
        // own level 4 give level 4.
        merge(all, properties);
        // remove rather than get, so a timer feeds exactly one event; a second track of the same
        // name carries no #duration.
        Long start = EVENT_TIMERS.remove(eventName);
        if (start != null) {
            try {
                // Elapsed milliseconds divided by 1000.0 keeps the fraction: a timer started 2500
                // ms earlier gives 2.5.
                all.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
        }
        return all;
    }

    private static void merge(JSONObject into, JSONObject from) {
        // Each key overwrites any value already in into, which is how later layers take
        // precedence.
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private static void send(String type, String eventName, JSONObject properties) {
        GTConfig.GameParamsClass config = GTConfig.GameParamsConfig;
        // Read on every call rather than cached, so events start going out as soon as the config
        // fetch sets it.
        if (config == null || config.ShushuServerUrl.isEmpty()) {
            Logger.d(TAG, "no analytics config, %s %s dropped", type, eventName);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("#type", type);
            if (eventName != null) {
                data.put("#event_name", eventName);
            }
            // Read at send time, so an event sent before login carries whatever UserID holds then.
            data.put("#account_id", GTUser.UserID);
            // A new formatter on each call, which formats in the device's default time zone.
            data.put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
            data.put("properties", properties);
            body.put("appid", config.ShushuAppId);
            // Each post carries a single entry in the data array.
            body.put("data", new JSONArray().put(data));
        } catch (JSONException e) {
            // Even after this, the partly built body is still posted.
            e.printStackTrace(System.out);
        }
        // Asynchronous; the outcome only reaches the log and nothing is retried.
        HTTPUtils.httpPost(config.ShushuServerUrl, body, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.d(TAG, "sent %s %s", type, eventName);
            }

            @Override
            public void onFail(JSONObject result) {
                Logger.d(TAG, "send %s %s failed: %s", type, eventName, result.toString());
            }
        });
    }

    private GTAnalytics() {
        // Throws even when reached through reflection, so the class stays static-only.
        throw new AssertionError("");
    }
}
