/*
 * Handles user login for the SDK. A static registry maps method names to LoginAdapter instances,
 * and login picks a route: a stored ticket, an explicit adapter, or a dialog that lets the user
 * choose. Each route that yields a credential, including the SMS form built from fetchPhoneCode
 * and checkPhoneCode, ends in fastLogin. fastLogin preregisters with the server through GTUser,
 * fills the LoginResult, notifies SDKManager and records analytics. The ticket stored under
 * VELVABEX_USER_TICKET is shared state: when present it overrides the requested method, and both a
 * failed preregistration and logout delete it.
 */
package com.velvabex.gametools.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.extra.OperationCallback;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the adapter registry and the dialog behaviour are process-wide and no
 * instance is ever created.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * Keys are method names. The dialog looks for "WeChat" and "PhoneNumber" and requests
     * "WeChatQRCode", so adapters must be registered under exactly those names to appear there.
     */
    private static final Map<String, LoginAdapter> ADAPTERS = new HashMap<>();

    /**
     * Reports success only when the response's integer code is 0. A missing or non-numeric code,
     * or a transport failure, reports false with the raw response. On success the caller reads the
     * ticket from that response.
     */
    private static void checkPhoneCode(String phone, String code, OperationCallback callback) {
        // The verification code is masked as four asterisks so it never reaches the log.
        Logger.d(TAG, "check phone:%s code:%s", phone, "****");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phone);
            jsonObject.put("verifyCode", code);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/dypns/CheckSmsVerifyCode"), jsonObject,
                new HTTPUtils.HttpListener() {
                    @Override
                    public void onSuccess(JSONObject params) {
                        // the response carries the login ticket, so only its code is logged
                        Logger.d(TAG, "check phone code:%s", params.optString("code"));
                        try {
                            // getInt throws when code is absent or not numeric, and the catch
                            // below turns that into a failed result.
                            int result = params.getInt("code");
                            callback.onResult(result == 0, params);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                            callback.onResult(false, params);
                        }
                    }

                    @Override
                    public void onFail(JSONObject params) {
                        Logger.d(TAG, "check phone code:%s", params.toString());
                        callback.onResult(false, params);
                    }
                });
    }

    /**
     * Sends the credentials in jsonObject to GTUser.preregist. Once that succeeds, it copies
     * OpenID, NickName, Avatar and UserID from GTUser's static fields into loginResult. The same
     * LoginResult object goes to the callback on both outcomes, with the success flag preregist
     * reported.
     */
    private static void fastLogin(JSONObject jsonObject, LoginResult loginResult, LoginAdapter.Callback callback) {
        GTUser.preregist(jsonObject, (success, data) -> {
            Logger.d(TAG, "preregist %s", success ? "success" : "fail");
            if (success) {
                loginResult.openid = GTUser.OpenID;
                loginResult.nickname = GTUser.NickName;
                loginResult.avatar = GTUser.Avatar;
                loginResult.userId = GTUser.UserID;
                loginResult.loginData = Utils.toJson(data);
                SDKManager.onUserLogin();

                JSONObject props = new JSONObject();
                try {
                    // A single S prints the millisecond count unpadded, so 5 ms appears as ".5"
                    // and 345 ms as ".345". Times use the device's default time zone.
                    props.put("last_login", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()));
                    props.put("channel", GTUser.LaunchChannel);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                GTAnalytics.setUserProperties(props);

                // A fresh object is built for each of the three property calls, so keys meant for
                // one call are not sent with another.
                props = new JSONObject();
                try {
                    // first_login and register_time each format their own new Date, so they can
                    // differ by a millisecond.
                    props.put("first_login", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()));
                    props.put("register_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()));
                    props.put("register_channel", GTUser.LaunchChannel);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                GTAnalytics.setUserFirstProperties(props);

                props = new JSONObject();
                try {
                    props.put("client_channel", GTUser.LaunchChannel);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                GTAnalytics.setDefaultProperties(props);

                // Both events carry empty property objects. "login" goes through track on every
                // success, while "register" goes through trackFirst.
                GTAnalytics.track("login", new JSONObject());
                GTAnalytics.trackFirst("register", new JSONObject());

            } else {
                try {
                    // The server's integer code is turned into a string, e.g. 401 becomes "401".
                    // When data has no integer code, "-100" is used instead.
                    loginResult.code = "" + data.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                    loginResult.code = "-100";
                }
                loginResult.msg = "登录注册服务器失败";
                // Deleting the stored ticket makes the next login call skip the ticket branch and
                // use the requested method.
                GTStorage.remove("VELVABEX_USER_TICKET");
            }
            callback.onResult(success, loginResult);
        });
    }

    /**
     * Asks the SMS endpoint to send a code to the phone. As in checkPhoneCode, success means the
     * response code is 0. On failure the response is passed on so the caller can show its msg.
     */
    private static void fetchPhoneCode(String phone, OperationCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phone);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/dypns/SendSmsVerifyCode"), jsonObject,
                new HTTPUtils.HttpListener() {
                    @Override
                    public void onSuccess(JSONObject params) {
                        Logger.d(TAG, "fetch phone code: %s", params.toString());
                        try {
                            int result = params.getInt("code");
                            callback.onResult(result == 0, params);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                            callback.onResult(false, params);
                        }
                    }

                    @Override
                    public void onFail(JSONObject params) {
                        Logger.d(TAG, "fetch phone code: %s", params.toString());
                        callback.onResult(false, params);
                    }
                });
    }

    /**
     * Hands the activity to every adapter registered at the time of the call. Adapters registered
     * later are not initialised here, so registAdapter calls need to come first.
     */
    public static void init(Activity activity) {
        for (LoginAdapter adapter : ADAPTERS.values()) {
            adapter.init(activity);
        }
    }

    /**
     * Routes in fixed priority: a non-empty stored ticket wins whatever method was asked for.
     * Next, "Default" opens the chooser dialog. Then comes a registered adapter, and otherwise the
     * call fails at once. method must be non-null, since a null reaches equals below and throws.
     */
    public static void login(String method, LoginAdapter.Callback callback) {
        Logger.d(TAG, "login with method:%s", method);
        String ticket = GTStorage.getStorage("VELVABEX_USER_TICKET", "");
        if (!ticket.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ticket", ticket);
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
            LoginResult loginResult = new LoginResult();
            // The result reports "Ticket" rather than the requested method, so a resumed session
            // can be told apart from the route the caller asked for.
            loginResult.method = "Ticket";
            fastLogin(jsonObject, loginResult, callback);
        } else if (method.equals("Default")) {
            showMethodList(callback);
        } else if (ADAPTERS.containsKey(method)) {
            ADAPTERS.get(method).login((success, loginResult) -> {
                // Adapters that report success but carry no openid, ticket or login code skip
                // server preregistration, and their result is passed through unchanged.
                if (!success || (loginResult.openid.isEmpty() && loginResult.ticket.isEmpty() && loginResult.logincode.isEmpty())) {
                    callback.onResult(success, loginResult);
                } else {
                    // Only non-empty credentials are sent, and the adapter's logincode goes out
                    // under the key "code". For example, a result holding just logincode "abc"
                    // produces {"code":"abc"}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (!loginResult.ticket.isEmpty()) {
                            jsonObject.put("ticket", loginResult.ticket);
                        }
                        if (!loginResult.openid.isEmpty()) {
                            jsonObject.put("openid", loginResult.openid);
                        }
                        if (!loginResult.logincode.isEmpty()) {
                            jsonObject.put("code", loginResult.logincode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }
                    fastLogin(jsonObject, loginResult, callback);
                }
            });
        } else {
            // Only msg is set; all other fields keep their defaults.
            LoginResult loginResult = new LoginResult();
            loginResult.msg = "不支持的登陆方式";
            callback.onResult(false, loginResult);
        }
    }

    /**
     * Clears the stored ticket first, then lets each adapter log out, then notifies SDKManager.
     * This method itself makes no HTTP request.
     */
    public static void logout() {
        GTStorage.remove("VELVABEX_USER_TICKET");
        for (LoginAdapter adapter : ADAPTERS.values()) {
            adapter.logout();
        }
        SDKManager.onUserLogout();
    }

    /**
     * Returns the registered method names as an array. HashMap keys have no defined order, so
     * callers cannot rely on the order of the array.
     */
    public static String[] queryAvailableMethod() {
        Set<String> methods = ADAPTERS.keySet();
        return methods.toArray(new String[0]);
    }

    /**
     * Registering again under the same name replaces the earlier adapter.
     */
    public static void registAdapter(String method, LoginAdapter adapter) {
        ADAPTERS.put(method, adapter);
    }

    /**
     * Only removes the entry from the registry; the adapter's logout is not called.
     */
    public static void removeLoginMethod(String method) {
        ADAPTERS.remove(method);
    }

    /**
     * Builds and shows the modal login chooser on the main activity. It has two panels:
     * main_method holds the WeChat and phone-number buttons, and phone_code holds the SMS form.
     * Which panel shows first depends on the registered adapters. Every button reports through
     * newCallback, so the caller only hears of a success, after which the dialog closes; a failure
     * leaves the dialog open for another try.
     */
    private static void showMethodList(LoginAdapter.Callback callback) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        // All dialog and view work runs on the UI thread.
        activity.runOnUiThread(() -> {
            final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_login_method_list);
            // Neither the back key nor an outside touch closes the dialog; only a successful login
            // through newCallback dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            CheckBox checkBox = dialog.findViewById(R.id.login_checkbox);
            // The box starts ticked when the stored flag is true; this class reads that flag but
            // never writes it.
            if (GTStorage.getStorage("LOGIN_PRIVACY_CHECKBOX", false)) {
                checkBox.setChecked(true);
            }
            TextView tv = dialog.findViewById(R.id.login_bottom_text);
            // Span offsets index this 20-character string with exclusive ends. 7–13 covers 《用户协议》
            // (user agreement) and 14–20 covers 《隐私政策》 (privacy policy). Changing the text means
            // recomputing every offset below.
            SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》、《隐私政策》");
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Utils.openBrowser(activity, "https://docs.example/EXTRAFILE/yhxy.html");
                }
            }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.WHITE), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Utils.openBrowser(activity, "https://docs.example/EXTRAFILE/privacy.html");
                }
            }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(Color.WHITE), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the two
            // titles would not open the browser.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // Sets the opening layout. With WeChat registered, the large WeChat button leads, and
            // a small phone-number button appears if that adapter exists. With only PhoneNumber,
            // the large phone-number button leads. With neither, the dialog opens straight on the
            // SMS form.
            if (ADAPTERS.containsKey("WeChat") || ADAPTERS.containsKey("PhoneNumber")) {
                dialog.findViewById(R.id.main_method).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.phone_code).setVisibility(View.GONE);
                if (ADAPTERS.containsKey("WeChat")) {
                    dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_wechat).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.btn_phone_number).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(ADAPTERS.containsKey("PhoneNumber") ? View.VISIBLE : View.GONE);
                } else if (ADAPTERS.containsKey("PhoneNumber")) {
                    dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_wechat).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_phone_number).setVisibility(View.VISIBLE);
                }
            } else {
                dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(View.GONE);
                // INVISIBLE keeps the back button's space in the layout while hiding it, because
                // there is no main panel to return to in this case.
                dialog.findViewById(R.id.btn_back_main_methods).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.btn_bottom_phone_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.main_method).setVisibility(View.GONE);
                dialog.findViewById(R.id.phone_code).setVisibility(View.VISIBLE);
            }

            // Without a WeChat adapter, every WeChat entry, including QR-code scanning, is hidden
            // whichever branch ran above.
            if (!ADAPTERS.containsKey("WeChat")) {
                dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_wechat).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_bottom_scan_qrcode).setVisibility(View.GONE);
            }

            dialog.show();

            // Holds the resend countdown so newCallback, created before any timer exists, can
            // cancel it after a successful login. It stays null until a code has been sent
            // successfully.
            final AtomicReference<CountDownTimer> counter = new AtomicReference<>();

            // Only successful results are forwarded: the dialog is dismissed on the UI thread, any
            // running countdown is cancelled, then the caller's callback runs. A false result is
            // only logged.
            LoginAdapter.Callback newCallback = (result, params) -> {
                Logger.d(TAG, "login finish.");
                if (result) {
                    activity.runOnUiThread(dialog::dismiss);
                    if (counter.get() != null) {
                        counter.get().cancel();
                    }
                    callback.onResult(result, params);
                }
            };

            // Switches to the SMS panel and shows bottom shortcuts for whichever other methods are
            // registered.
            dialog.findViewById(R.id.btn_bottom_phone_code).setOnClickListener((v1) -> {
                dialog.findViewById(R.id.btn_bottom_phone_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(ADAPTERS.containsKey("PhoneNumber") ? View.VISIBLE : View.GONE);
                if (ADAPTERS.containsKey("WeChat")) {
                    dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.VISIBLE);
                }
                dialog.findViewById(R.id.phone_code).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.main_method).setVisibility(View.GONE);
            });

            // Returns to the main panel. When only PhoneNumber is registered, its bottom shortcut
            // is hidden because the large phone-number button is already showing there.
            dialog.findViewById(R.id.btn_back_main_methods).setOnClickListener((v1) -> {
                dialog.findViewById(R.id.btn_bottom_phone_code).setVisibility(View.VISIBLE);
                if (!ADAPTERS.containsKey("WeChat") && ADAPTERS.containsKey("PhoneNumber")) {
                    dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(View.GONE);
                }
                dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.GONE);
                dialog.findViewById(R.id.phone_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.main_method).setVisibility(View.VISIBLE);
            });

            EditText phoneInput = dialog.findViewById(R.id.phone_number_input);
            EditText codeInput = dialog.findViewById(R.id.phone_code_inpput);
            dialog.findViewById(R.id.btn_enter_game).setOnClickListener((v) -> {
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                // The phone number is checked before the code, so a bad number is reported even
                // when the code is also malformed. The code must be exactly four digits: "0123"
                // passes, while "123" or "12345" show the format error.
                if (!Utils.isValidPhoneNumber(phone)) {
                    UIUtils.showToast("手机号格式错误");
                } else if (code.matches("^\\d{4}$")) {
                    UIUtils.showLoading("loading");
                    checkPhoneCode(phone, code, new OperationCallback() {
                        @Override
                        public void onResult(boolean success, JSONObject params) {
                            UIUtils.hideLoading();
                            if (success) {
                                JSONObject loginObj = new JSONObject();
                                LoginResult loginResult = new LoginResult();
                                try {
                                    // The assignment stores the ticket both in the request and in
                                    // loginResult.ticket. If the response has no ticket, the
                                    // request stays empty and fastLogin still runs with it.
                                    loginObj.put("ticket", loginResult.ticket = params.getString("ticket"));
                                } catch (JSONException e) {
                                    e.printStackTrace(System.out);
                                }
                                fastLogin(loginObj, loginResult, newCallback);
                            } else {
                                UIUtils.showToast("验证码校验失败");
                            }
                        }
                    });
                } else {
                    UIUtils.showToast("验证码格式错误");
                }
            });

            TextView btnGetCode = dialog.findViewById(R.id.btn_get_code);
            btnGetCode.setClickable(true);
            btnGetCode.setOnClickListener((v) -> {
                // The agreement box must be ticked before any SMS code is requested.
                if (checkBox.isChecked()) {
                    Logger.d(TAG, "fetch phone code ...");
                    String phone = phoneInput.getText().toString();
                    if (Utils.isValidPhoneNumber(phone)) {
                        UIUtils.showLoading("loading");
                        fetchPhoneCode(phone, (success, params) -> {
                            UIUtils.hideLoading();
                            if (success) {
                                // Disabling the button for the countdown blocks repeat requests
                                // until onFinish restores it.
                                btnGetCode.setClickable(false);
                                // Counts down 60 s with roughly one tick per second. The shown
                                // seconds are truncated, e.g. 59,400 ms remaining displays 59s.
                                counter.set(new CountDownTimer(60000, 1000) {

                                    @Override
                                    public void onFinish() {
                                        btnGetCode.setClickable(true);
                                        btnGetCode.setText("获取验证码");
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        int second = (int) (millisUntilFinished / 1000);
                                        btnGetCode.setText("重新发送(" + second + "s)");
                                    }
                                }.start());
                            } else {
                                btnGetCode.setText("获取验证码");
                                try {
                                    // The toast includes the server's msg. If the response has no
                                    // msg field, the plain failure text is shown instead.
                                    UIUtils.showToast(String.format("获取验证码失败(%s)", params.getString("msg")));
                                } catch (JSONException e) {
                                    e.printStackTrace(System.out);
                                    UIUtils.showToast("获取验证码失败");
                                }
                            }
                        });
                    } else {
                        UIUtils.showToast("手机号格式错误");
                    }
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });

            // Both phone-number buttons go through login with newCallback, so a stored ticket
            // would still take precedence over the adapter.
            dialog.findViewById(R.id.btn_phone_number).setOnClickListener(view -> {
                login("PhoneNumber", newCallback);
            });

            dialog.findViewById(R.id.btn_bottom_phone_number).setOnClickListener(view -> {
                login("PhoneNumber", newCallback);
            });

            dialog.findViewById(R.id.btn_wechat).setOnClickListener(view -> {
                if (checkBox.isChecked()) {
                    login("WeChat", newCallback);
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });

            dialog.findViewById(R.id.btn_bottom_wechat).setOnClickListener(view -> {
                if (checkBox.isChecked()) {
                    login("WeChat", newCallback);
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });

            // QR-code login requests the "WeChatQRCode" adapter. If that adapter is not
            // registered, login reports an unsupported-method failure, which newCallback only
            // logs.
            dialog.findViewById(R.id.btn_bottom_scan_qrcode).setOnClickListener(view -> {
                if (checkBox.isChecked()) {
                    login("WeChatQRCode", newCallback);
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });
        });
    }

}
