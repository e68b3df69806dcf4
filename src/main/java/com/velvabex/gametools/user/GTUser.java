/*
 * Holds the signed-in player's identity in static fields and fills them from the game server by
 * one of two registration calls. loginToVelvabex posts the openid and launch channel as plain
 * JSON; preregist adds the session AES key and a timestamp, RSA-encrypts the whole body on an
 * executor and posts the ciphertext. On a network failure each call shows a retry dialog and calls
 * itself again. On a good reply both finish through setUserID, which tags crash reports and passes
 * the caller's callback to the anti-addiction check. QuickAdapter later reads NewPlayer, so these
 * fields are meaningful only after a successful call.
 */
package com.velvabex.gametools.user;

import com.velvabex.gametools.bugly.BuglyHelper;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.AntiAddiction;
import com.velvabex.gametools.extra.OperationCallback;
import com.velvabex.gametools.extra.VoidCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.RSAEncryptor;
import com.velvabex.gametools.uitls.UIUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏用户数据
 */
public final class GTUser {

    private static final String TAG = "GTUser";

    //userid
    public static String UserID = "";

    /**
     * Set from the argument at the start of loginToVelvabex, before any reply, and replaced by the
     * server's "openid" in preregist.
     */
    public static String OpenID="";

    //userName
    public static String NickName = "";

    //userAvatar
    public static String Avatar = "";

    public static String LaunchChannel = "";

    /**
     * Written only by preregist, from the required "token" field of its reply.
     */
    public static String VelvabexToken = "";

    /**
     * Changed only when the preregist reply has "taUserId"; otherwise it keeps whatever value it
     * already had.
     */
    public static String TAUserId = "";

    /**
     * Taken from "newUser" in either reply; QuickAdapter uses it to decide whether to stamp a
     * fresh role creation time.
     */
    public static boolean NewPlayer = false;

    //SDK通信加密Key
    public static String AESKEY = UUID.randomUUID().toString().replaceAll("-", "");


    /**
     * Registers or logs in by openid; the callback gets (true, server data) or (false, empty
     * object), never both for one request.
     */
    public static void loginToVelvabex(String openid, final OperationCallback callback) {
        Logger.d(TAG, "login to velvabex");
        OpenID=openid;
        JSONObject postData = new JSONObject();
        try {
            // The query object is serialized to a string before it goes into postData, so the
            // server gets {"launchOption":"{\"query\":{\"krq_channel\":\"...\"}}","openid":...}
            // with launchOption as a string.
            JSONObject launchOption = new JSONObject();
            JSONObject query = new JSONObject();
            query.put("krq_channel", LaunchChannel);

            launchOption.put("query", query);
            postData.put("launchOption", launchOption.toString());
            postData.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/user/register"), postData, new HTTPUtils.HttpListener() {
            @Override
            public void onFail(JSONObject ret) {

                Logger.d(TAG, ret.toString());
                // The retry ignores the confirm flag, so closing the dialog any way sends the
                // request again; there is no retry limit.
                UIUtils.showModal("提示", "连接注册服务器失败，请重试", "", "点击重试", new UIUtils.ShowModalCallback() {
                    @Override
                    public void onResult(boolean confirm) {
                        loginToVelvabex(openid, callback);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    Logger.d(TAG, "登录结果:" + ret.toString());
                    // A non-zero code is thrown into the catch below, so it takes the same failure
                    // path as a missing field, because getInt, getJSONObject and getBoolean throw
                    // on absent keys.
                    if (ret.getInt("code") != 0) {
                        throw new Exception("注册/登录 失败");
                    } else {
                        final JSONObject user = ret.getJSONObject("data");
                        NewPlayer = user.getBoolean("newUser");
                        // The long userId becomes a decimal string, e.g. 10023 gives "10023"; the
                        // caller's callback runs only when AntiAddiction.checkPlayerID invokes it.
                        setUserID("" + user.getLong("userId"), () -> callback.onResult(true, user));
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    UIUtils.showToast("登录注册服务器失败");
                    callback.onResult(false, new JSONObject());
                }
            }
        });
    }

    /**
     * Mutates the caller's postData in place; the same object is re-sent on every retry.
     */
    public static void preregist(JSONObject postData, final OperationCallback callback) {

        Logger.d(TAG, "preregist to velvabex");

        try {

            // AESKEY is a random UUID with its dashes removed, 32 hex characters made once per
            // process, and travels to the server only inside the RSA-encrypted body.
            postData.put("aesSecretkey", AESKEY);
            // Milliseconds since the epoch; a retry calls put again, which overwrites this with
            // the time of the new attempt.
            postData.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }

        RSAEncryptor.encryptWithExecutor(postData.toString(), GTConfig.GameParamsConfig.VelvabexRSAPublicKey, new RSAEncryptor.EncryptionCallback() {
            @Override
            public void onError(Exception e) {
                // An encryption error reports failure at once, without the retry dialog used for
                // network failures.
                UIUtils.showToast("登录注册服务器失败");
                callback.onResult(false, new JSONObject());
            }

            @Override
            public void onSuccess(String encodeString) {

                HTTPUtils.httpPost(HTTPUtils.getUrl("/mobile/user/preregist"), encodeString, new HTTPUtils.HttpListener() {
                    @Override
                    public void onFail(JSONObject ret) {

                        Logger.d(TAG, ret.toString());
                        UIUtils.showModal("提示", "连接注册服务器失败，请重试", "", "点击重试", new UIUtils.ShowModalCallback() {
                            @Override
                            public void onResult(boolean confirm) {
                                // Retries restart from encryption, so the new timestamp is
                                // encrypted with the rest of the body.
                                preregist(postData, callback);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject ret) {

                        try {
                            Logger.d(TAG, "登录结果:" + ret.toString());
                            if (ret.getInt("code") != 0) {
                                throw new Exception("注册/登录 失败");
                            } else {

                                final JSONObject user = ret.getJSONObject("data");

                                NewPlayer= user.getBoolean("newUser");
                                // taUserId is optional, unlike token, userId and openid, whose
                                // absence throws and ends in the failure path.
                                if (user.has("taUserId")) {
                                    TAUserId = user.getString("taUserId");
                                }
                                VelvabexToken=user.getString("token");
                                if(user.has("ticket")){
                                    Logger.d(TAG,"Save Ticket");
                                    // The ticket is persisted across launches; QuickLoginAdapter
                                    // removes this same key on logout and on account switch.
                                    GTStorage.setStorage("VELVABEX_USER_TICKET",user.getString("ticket"));
                                }

                                // UserID is set here and again inside setUserID with the same
                                // value.
                                UserID= String.valueOf(user.getLong("userId"));
                                OpenID= user.getString("openid");

                                setUserID("" + user.getLong("userId"), () -> {
                                    Logger.d(TAG,"preregist callback.");
                                    callback.onResult(true, user);
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            UIUtils.showToast("登录注册服务器失败");
                            callback.onResult(false,  new JSONObject());
                        }
                    }
                });
            }
        });
    }


    /**
     * Stores the ID, tags Bugly reports with it and with the stored distribution channel, then
     * defers the callback to the anti-addiction check.
     */
    public static void setUserID(String userID, final VoidCallback callback) {
        UserID = userID;
        Logger.d(TAG, "UserId：" + userID);
        BuglyHelper.setUserId(userID);
        // An empty string is used when no distribution channel has been stored.
        BuglyHelper.setChannel(GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL",""));
        AntiAddiction.checkPlayerID(callback);
    }

}
