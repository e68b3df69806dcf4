/*
 * Drives the login flows end to end through the host. The game calls JavaScriptProxy, UnityProxy,
 * LoginManager or GTUser, and the test fills in whichever dialogs appear. It then reads the
 * outcome from the JS calls recorded in host.js, from a UnityCallback, or from GTUser's static
 * fields. Each test starts with no consent and no ticket saved, so a login opens the phone-code
 * panel or the real-name dialog, and only a saved ticket skips them. host.server's nextUserId and
 * readSms let a test choose the new user id and read back the code that was sent.
 */
package com.velvabex.gametools;

import static com.velvabex.gametools.host.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.velvabex.gametools.host.UnityCallback;
import com.velvabex.gametools.login.LoginAdapter;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.login.LoginResult;
import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.user.GTUser;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends HostTest {
    private static final String PHONE = "13800138000";

    /**
     * Launches the game and asks for the "Default" login. awaitDialog waits for the panel that
     * carries the terms checkbox, and the visibility checks prove the panel opened on code entry
     * with the method choice hidden.
     */
    private Dialog openPhoneCodePanel() {
        host.launch();
        JavaScriptProxy.login("Default");
        Dialog dialog = host.awaitDialog(R.id.login_checkbox);
        // no WeChat or PhoneNumber adapter: straight to the phone-code panel
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.phone_code).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.main_method).getVisibility());
        return dialog;
    }

    /**
     * Parses the JSON object that the latest recorded JS call carries as an argument, keeping the
     * text from the first '{' through the last '}'. A call with no '{' makes substring(-1, ...)
     * throw.
     */
    private JSONObject gameLoginResult() throws Exception {
        String js = host.js.last();
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    @Test
    public void phoneCodeLoginPassesRealNameSavesTicketAndNextLoginUsesIt() throws Exception {
        // 1L << 33 is 8589934592, which is beyond the int range. The UserID assert therefore shows
        // the id reaches GTUser as the full decimal number.
        host.server.nextUserId = 1L << 33;
        Dialog dialog = openPhoneCodePanel();
        ((CheckBox) dialog.findViewById(R.id.login_checkbox)).setChecked(true);
        host.type(dialog, R.id.phone_number_input, PHONE);
        host.click(dialog, R.id.btn_get_code);
        // The code exists only once the server has recorded the SMS, so the test waits for it and
        // then types it back.
        host.await(() -> host.server.readSms(PHONE) != null);
        host.type(dialog, R.id.phone_code_inpput, host.server.readSms(PHONE));
        host.click(dialog, R.id.btn_enter_game);
        // A new account must pass the real-name dialog before the game hears of the login, so
        // NativeLoginCallback is awaited only after the dialog is submitted.
        host.passRealName("李四", "110101199001011234");
        host.await(() -> host.js.has("NativeLoginCallback"));
        JSONObject out = gameLoginResult();
        assertTrue(out.getBoolean("success"));
        assertEquals("phone:" + PHONE, out.getJSONObject("result").getString("openid"));
        assertEquals("8589934592", GTUser.UserID);
        assertFalse(dialog.isShowing());
        // This saved ticket is what lets the second login below skip every dialog.
        assertTrue(JavaScriptProxy.hasTicket());

        // the saved ticket logs in directly, the real name already on record
        host.js.received.clear();
        // The recorded calls were cleared just above, so the await waits for a new callback rather
        // than the first login's. A result method of "Ticket" proves the stored ticket was used.
        JavaScriptProxy.loginWithMethod("Default");
        host.await(() -> host.js.has("NativeLoginCallback"));
        out = gameLoginResult();
        assertTrue(out.getBoolean("success"));
        assertEquals("Ticket", out.getJSONObject("result").getString("method"));
        assertEquals("phone:" + PHONE, GTUser.OpenID);
    }

    @Test
    public void phoneCodePanelRefusesBadInput() {
        Dialog dialog = openPhoneCodePanel();
        // Each refusal below leaves a toast and keeps the panel open. The four refusals are: the
        // terms are not ticked, a ten-digit number, a code containing a letter, and a well-formed
        // code the server rejects.
        host.type(dialog, R.id.phone_number_input, PHONE);
        host.click(dialog, R.id.btn_get_code);
        host.awaitToast("请同意服务条款");
        ((CheckBox) dialog.findViewById(R.id.login_checkbox)).setChecked(true);
        host.type(dialog, R.id.phone_number_input, "1380013800");
        host.click(dialog, R.id.btn_get_code);
        host.awaitToast("手机号格式错误");
        host.type(dialog, R.id.phone_number_input, PHONE);
        host.type(dialog, R.id.phone_code_inpput, "12a4");
        host.click(dialog, R.id.btn_enter_game);
        host.awaitToast("验证码格式错误");
        host.type(dialog, R.id.phone_code_inpput, "1234");
        host.click(dialog, R.id.btn_enter_game);
        host.awaitToast("验证码校验失败");
        assertTrue(dialog.isShowing());
        // No NativeLoginCallback means every refusal stayed inside the panel and never reached the
        // game.
        assertFalse(host.js.has("NativeLoginCallback"));
    }

    @Test
    public void realNameDialogTipsRefusalAndMinorNotice() {
        // The Unity login for QuickSDK opens the real-name dialog. The same dialog object stays up
        // across the failed tries, so its tip is read again after each submit.
        host.launch();
        UnityCallback unity = new UnityCallback();
        UnityProxy.login("QuickSDK", unity);
        // An empty name is refused first. A fourteen-digit ID fails the format check, and an
        // eighteen-character one passes the format but fails verification, which is why that tip
        // is awaited.
        Dialog id = host.passRealName("", "");
        assertEquals("提示：请输入真实姓名", text(id, R.id.tip));
        host.passRealName("王五", "11010120150101");
        assertEquals("提示：身份证格式错误", text(id, R.id.tip));
        host.passRealName("王五", "110101201513011234");
        host.await(() -> text(id, R.id.tip).equals("提示：认证失败。请如实填写认证信息。"));
        assertTrue(id.isShowing());

        // This ID belongs to a minor, so passing verification closes the dialog and opens the
        // minor agreement notice, while Unity still receives a successful login.
        host.passRealName("王五", "110101201501011234");
        Dialog notice = host.awaitDialog(R.id.agree);
        assertFalse(id.isShowing());
        assertEquals(host.activity.getString(R.string.young_agreement), text(notice, R.id.content));
        host.await(() -> unity.text != null && unity.text.contains("\"success\":true"));

        // agreeing starts the play-time check, which stops a minor outside 20:00-21:00 on Fri-Sun
        host.click(notice, R.id.agree);
        LocalDateTime now = LocalDateTime.now();
        DayOfWeek day = now.getDayOfWeek();
        // Inside the allowed hour no refusal dialog comes, so nothing more is asserted. The
        // refusal must be a dialog other than notice, because notice is still the latest dialog
        // right after the click.
        if (now.getHour() != 20 || (day != DayOfWeek.FRIDAY && day != DayOfWeek.SATURDAY && day != DayOfWeek.SUNDAY)) {
            host.await(() -> host.dialog() != notice && host.dialog().isShowing()
                    && text(host.dialog(), R.id.content).contains("您现在无法登录游戏"));
        }
    }

    @Test
    public void adapterLoginCodeGoesToServerAndUnknownMethodFails() throws Exception {
        host.launch();
        AtomicReference<LoginResult> result = new AtomicReference<>();
        AtomicReference<Boolean> success = new AtomicReference<>();
        // The adapter returns only a logincode and no openid. LoginManager sends that code to the
        // server, and the refusal reaches the callback as success false with the server-failure
        // message.
        LoginManager.registAdapter("Code", new LoginAdapter() {
            @Override
            public void init(android.app.Activity activity) {
            }

            @Override
            public void login(Callback callback) {
                LoginResult codeOnly = new LoginResult();
                codeOnly.logincode = "auth-code";
                callback.onResult(true, codeOnly);
            }

            @Override
            public void logout() {
            }
        });
        LoginManager.login("Code", (ok, r) -> {
            success.set(ok);
            result.set(r);
        });
        // the stand-in server knows users by ticket or openid only, so it refuses the code
        host.await(() -> result.get() != null);
        assertFalse(success.get());
        assertEquals("登录注册服务器失败", result.get().msg);
        // Taking the method off keeps later logins in the same JVM from finding this adapter.
        LoginManager.removeLoginMethod("Code");

        // a method with no adapter: each proxy hands the game the message
        JavaScriptProxy.login("WeChat");
        // These answers are read with no await, because for an unknown method each proxy replies
        // before its call returns.
        assertEquals("不支持的登陆方式", gameLoginResult().getJSONObject("result").getString("msg"));
        UnityCallback unity = new UnityCallback();
        UnityProxy.login("Huawei", unity);
        JSONObject out = new JSONObject(unity.text);
        assertFalse(out.getBoolean("success"));
        assertEquals("不支持的登陆方式", out.getJSONObject("result").getString("msg"));
    }

    @Test
    public void registerByOpenidThenUserDataReachesGame() throws Exception {
        host.launch();
        host.server.nextUserId = 1L << 33;
        AtomicReference<JSONObject> user = new AtomicReference<>();
        // loginToVelvabex registers by openid, and its callback fires only after the real-name
        // dialog. newUser true and the id taken from nextUserId show a fresh account was made.
        GTUser.loginToVelvabex("wx_openid_1", (ok, data) -> user.set(ok ? data : new JSONObject()));
        host.passRealName("赵六", "110101198808081234");
        host.await(() -> user.get() != null);
        assertTrue(user.get().getBoolean("newUser"));
        assertEquals("8589934592", GTUser.UserID);

        // syncUserData reports the user id the game set, not the server's GTUser.UserID, alongside
        // the openid used at registration.
        JavaScriptProxy.setUserId("777");
        JSONObject data = new JSONObject(JavaScriptProxy.syncUserData());
        assertEquals("777", data.getString("userId"));
        assertEquals("wx_openid_1", data.getString("openid"));
    }
}
