/*
 * Checks which analytics entries reach the test server, which records each posted entry by its
 * #type. One test drives every GTAnalytics operation through the Unity bridge. The other checks
 * the four entries that a login produces.
 */
package com.velvabex.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.user.GTUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsTest extends HostTest {

    /**
     * Fails unless exactly one entry of that type arrived, and lists the entries in the failure
     * message.
     */
    private JSONObject only(String type) {
        List<JSONObject> entries = host.server.analyticsOf(type);
        assertEquals(type + entries, 1, entries.size());
        return entries.get(0);
    }

    @Test
    public void unityAnalyticsCallsReachTheServerWithTheirOperation() throws Exception {
        // Launching fetches the game config; without it, send drops everything.
        host.launch();
        GTUser.UserID = "10086";
        UnityProxy.setDefaultProperties("{\"version\":\"1.2\",\"level\":1}");
        // Dynamic level 3 overrides default level 1, and the event's own level 4 overrides both.
        UnityProxy.setDynamicProperties(() -> "{\"level\":3,\"vip\":true}");
        UnityProxy.timeEvent("battle");
        UnityProxy.track("battle", "{\"result\":\"win\",\"level\":4}");
        // Invalid JSON is expected to send nothing, as the total of seven shows.
        UnityProxy.track("broken", "{oops");
        UnityProxy.trackFirst("tutorial", "{\"step\":1}");
        // The same name again is dropped by trackFirst's stored flag, so step stays 1.
        UnityProxy.trackFirst("tutorial", "{\"step\":2}");
        UnityProxy.setUserProperties("{\"gold\":5}");
        UnityProxy.setUserFirstProperties("{\"first_gold\":5}");
        UnityProxy.addUserProperties("{\"gold\":2}");
        new UnityProxy().appendUserProperties("{\"items\":[\"sword\"]}");
        new UnityProxy().uniqAppendUserProperties("{\"items\":[\"shield\"]}");
        // Seven entries: one track, one track_first and five user operations.
        host.await(() -> host.server.analytics.size() >= 7);
        // Runs a little longer so that a late extra post would show up before the exact count is
        // checked.
        host.run(300);
        assertEquals(7, host.server.analytics.size());

        JSONObject battle = only("track");
        assertEquals("battle", battle.getString("#event_name"));
        assertEquals("10086", battle.getString("#account_id"));
        JSONObject props = battle.getJSONObject("properties");
        assertEquals("1.2", props.getString("version"));
        assertTrue(props.getBoolean("vip"));
        assertEquals(4, props.getInt("level"));
        assertEquals("win", props.getString("result"));
        // battle was timed, so it carries a non-negative #duration.
        assertTrue(props.getDouble("#duration") >= 0);

        assertEquals(1, only("track_first").getJSONObject("properties").getInt("step"));
        assertEquals(5, only("user_set").getJSONObject("properties").getInt("gold"));
        assertEquals(5, only("user_setOnce").getJSONObject("properties").getInt("first_gold"));
        assertEquals(2, only("user_add").getJSONObject("properties").getInt("gold"));
        assertEquals("[\"sword\"]", only("user_append").getJSONObject("properties").getJSONArray("items").toString());
        assertEquals("[\"shield\"]", only("user_uniq_append").getJSONObject("properties").getJSONArray("items").toString());
    }

    @Test
    public void loginSendsLoginAndRegisterEvents() throws Exception {
        host.launch();
        // Logs in with the QuickSDK method; the real-name step has to be passed before the login
        // answer reaches the game.
        JavaScriptProxy.login("QuickSDK");
        host.passRealName("吴十", "110101199001011234");
        host.await(() -> host.js.has("NativeLoginCallback"));
        // A login yields four entries: user_set with last_login, user_setOnce with register_time,
        // the login track and a register track_first.
        host.await(() -> host.server.analytics.size() >= 4);

        assertTrue(only("user_set").getJSONObject("properties").has("last_login"));
        assertTrue(only("user_setOnce").getJSONObject("properties").has("register_time"));
        JSONObject login = only("track");
        assertEquals("login", login.getString("#event_name"));
        // The login event already carries the user id that the login set.
        assertEquals(GTUser.UserID, login.getString("#account_id"));
        assertTrue(login.getJSONObject("properties").has("client_channel"));
        assertEquals("register", only("track_first").getString("#event_name"));
    }
}
