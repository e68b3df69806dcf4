/*
 * Runs the QuickSDK channel adapter under the host. It covers logins from Unity and JS with
 * QuickApplication's method, logout, the channel SDK's account-switch notice, exit, and role
 * reports passed on to the channel SDK's User. State on the channel side is read back through
 * QuickSDK.getInstance() and User.getInstance(). loginFromGame clears the recorded JS calls first,
 * so its await matches this login's callback and not an earlier one.
 */
package com.velvabex.quickadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.velvabex.gametools.HostTest;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.host.UnityCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class QuickAdapterTest extends HostTest {

    private void loginFromGame(String idcard) {
        host.js.received.clear();
        JavaScriptProxy.login(QuickApplication.LOGIN_METHOD);
        host.passRealName("钱七", idcard);
        host.await(() -> host.js.has("NativeLoginCallback"));
    }

    @Test
    public void unityLoginWaitsForPendingInitThenPassesServer() throws Exception {
        assertTrue(Arrays.asList(UnityProxy.queryAvailableLoginMethod()).contains("QuickSDK"));
        // With the adapter marked uninitialized, 1.5 s of main loop brings Unity no answer. Only
        // after launch() do the real-name dialog and the login complete.
        QuickAdapter.initialized = false;
        UnityCallback unity = new UnityCallback();
        UnityProxy.login("QuickSDK", unity);
        host.run(1500);
        assertNull(unity.text);

        host.launch();
        host.passRealName("孙八", "110101199001011234");
        host.await(() -> unity.text != null);
        JSONObject out = new JSONObject(unity.text);
        assertTrue(out.getBoolean("success"));
        assertEquals(GTUser.OpenID, out.getJSONObject("result").getString("openid"));
        // The answer's openid is the one GTUser now holds, and it is not empty.
        assertFalse(GTUser.OpenID.isEmpty());
    }

    @Test
    public void logoutAndAccountSwitchReachTheGame() {
        host.launch();
        loginFromGame("110101199001011234");
        String firstOpenid = GTUser.OpenID;
        assertTrue(JavaScriptProxy.hasTicket());

        // Logout drops the saved ticket and tells the game through AppProxy.onAccountLogout().
        JavaScriptProxy.logout();
        host.await(() -> host.js.has("AppProxy.onAccountLogout()"));
        assertFalse(JavaScriptProxy.hasTicket());

        // the player switches account in the channel SDK: the game logs out, and its next
        // login returns the new account
        host.js.received.clear();
        // A ticket stored just before the switch shows that the switch clears it. Its logout call
        // reaches the game before onSuccess returns, so it is read with no await.
        GTStorage.setStorage("VELVABEX_USER_TICKET", "old");
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("switched_uid", "新账号"));
        assertEquals("AppProxy.onAccountLogout()", host.js.last());
        assertFalse(JavaScriptProxy.hasTicket());
        // A different ID passes the real-name dialog for the switched account, whose uid becomes
        // GTUser.OpenID.
        loginFromGame("110101199202021234");
        assertEquals("switched_uid", GTUser.OpenID);
        assertFalse(firstOpenid.equals(GTUser.OpenID));
    }

    @Test
    public void exitGoesThroughQuickSdk() {
        host.launch();
        // await polls isFinishing while running the main loop, since the activity is finished
        // through the channel SDK's exit.
        JavaScriptProxy.exitApplication();
        host.await(host.activity::isFinishing);
    }

    @Test
    public void roleReportFillsAreaAndKeepsCreateTime() throws Exception {
        // through the adapter that the channel app registered, on to the channel SDK
        GTUser.NewPlayer = true;
        // An empty gameArea is filled from gameAreaId, and a level of -1 is reported as 1. The
        // create time is the stored registration text.
        SDKManager.reportGameRoleInfo("{\"gameArea\":\"\",\"gameAreaId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"勇者\",\"roleLevel\":\"-1\"}");
        JSONObject role = new JSONObject(Utils.toJson(User.getInstance().getGameRoleInfo()));
        assertEquals("s1", role.getString("serverName"));
        assertEquals("1", role.getString("gameUserLevel"));
        assertEquals(GTStorage.getStorage("regist_time_text", ""), role.getString("roleCreateTime"));

        GTUser.NewPlayer = false;
        // With gameArea set and gameAreaId empty, serverID takes the area name. A returning player
        // keeps the same create time.
        SDKManager.reportGameRoleInfo("{\"gameArea\":\"一区\",\"gameAreaId\":\"\",\"roleId\":\"r1\",\"roleName\":\"勇者\",\"roleLevel\":\"5\"}");
        role = new JSONObject(Utils.toJson(User.getInstance().getGameRoleInfo()));
        assertEquals("一区", role.getString("serverID"));
        assertEquals(GTStorage.getStorage("regist_time_text", ""), role.getString("roleCreateTime"));

        // A report with both area fields empty is dropped, and the role info stays equal to the
        // one set before.
        Object before = User.getInstance().getGameRoleInfo();
        SDKManager.reportGameRoleInfo("{\"gameArea\":\"\",\"gameAreaId\":\"\",\"roleId\":\"r2\",\"roleName\":\"x\",\"roleLevel\":\"1\"}");
        assertEquals(before, User.getInstance().getGameRoleInfo());
    }
}
