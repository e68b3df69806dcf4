/*
 * Loads the game's base configuration from the server and keeps it in the static GameParamsConfig.
 * fetchGameConfig sends one request. On a network failure, a non-zero code or an unparsable reply,
 * it shows a retry modal that calls fetchGameConfig again, so the callback runs only after a
 * successful load. The data object of a successful reply fills the named fields through Gson.
 * Every top-level key of that object is also copied into a string map for lookup by key.
 */
package com.velvabex.gametools.config;

import com.velvabex.gametools.extra.VoidCallback;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class GTConfig {
    /**
     * This field is assigned here only after a reply with code 0 parses, and each success replaces
     * the whole object.
     */
    public static GameParamsClass GameParamsConfig;

    private static final String TAG = "Config";

    public static void fetchGameConfig(VoidCallback callback) {
        HTTPUtils.httpPostWithAppid(
                "https://game.example/default/extra/getNewConfigs?type=1",
                null, new HTTPUtils.HttpListener() {
                    @Override
                    public void onFail(JSONObject response) {
                        Logger.d(TAG, "获取游戏基础配置请求失败");
                        // The lambda ignores the confirmed flag, so the modal's callback always
                        // restarts the whole request with the same callback.
                        UIUtils.showModal("提示", "应用配置请求失败，请重试", "", "重试", (confirmed) -> {
                            fetchGameConfig(callback);
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // A non-zero code is thrown into the catch below. The user therefore
                            // sees the parse-failure modal, not the network-failure one.
                            if (response.getInt("code") != 0) {
                                throw new Exception("获取游戏配置失败");
                            }
                            JSONObject data = response.getJSONObject("data");

                            Logger.d(TAG, "游戏基础配置:" + data.toString());

                            // Gson maps JSON keys onto the public fields by name and skips keys
                            // that have no matching field. The loop below keeps those unmatched
                            // keys.
                            GameParamsConfig = Utils.gson().fromJson(data.toString(), GameParamsClass.class);

                            Iterator<String> keys = data.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Every top-level key is copied, including keys already mapped to
                                // fields. If getString throws for a key, the catch shows the retry
                                // modal.
                                GameParamsConfig.setStringForKey(key, data.getString(key));
                            }

                            // The callback runs inside the try block. An exception thrown by the
                            // callback is therefore also caught below and triggers a new fetch.
                            callback.onResult();
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            Logger.d(TAG, "获取游戏基础配置失败:" + response.toString());
                            UIUtils.showModal("提示", "应用配置解析失败，请重试", "", "重试", (confirmed) -> {
                                fetchGameConfig(callback);
                            });
                        }
                    }
                });
    }

    public static class GameParamsClass {
        public String ShushuAppId = "";  // 数数appid
        public String ShushuServerUrl = "";  // 数数上报地址
        public String GravityEngineAccessToken = "";  // 重力引擎AccessToken
        public String AuditModeUUID = "";   //  审核模式UUID
        public String VelvabexRSAPublicKey = ""; // RSA公钥
        public String RewardedVideoAdId = ""; // 激励视频广告位id
        public String AdPlatformAppId = ""; //  广告平台应用id
        public String WeChatOpenAppId = ""; // 微信开放平台应用id
        public String ByteDanceClientKey = "";    // 字节跳动应用ClientKey
        public String OceanEngineAppid = "";    // 巨量引擎应用id
        public String OAIDCert = ""; // oaid证书
        /**
         * This is an int flag, not a boolean, so Gson expects a number for this key in the reply.
         */
        public int EnableGEDryRunPayEvent = 0; // 是否开启GE模拟充值事件
        public String ProductCode = "";  // 商品代码
        public String ProductKey = "";  // 商品key

        /**
         * Stores the extra keys. getStringForKey returns null for any key that the last successful
         * reply did not contain, and a repeated put overwrites the earlier value.
         */
        private Map<String, String> others = new HashMap<>();

        public String getStringForKey(String key) {
            return others.get(key);
        }

        public void setStringForKey(String key, String value) {
            others.put(key, value);
        }
    }
}
