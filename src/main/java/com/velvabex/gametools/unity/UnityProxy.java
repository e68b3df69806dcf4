/*
 * Static bridge entry points for the Unity side, forwarding to login, analytics, payment, ad and
 * core game managers. JSON strings from Unity are parsed into JSONObject before forwarding; a
 * parse failure prints a stack trace and drops that call. Results go back through NativeCallback,
 * either as a boolean or as a JSON string. Pay-result listeners are remembered per callback so a
 * later unregister call can pass the same wrapper. The age-notice dialog is built on the UI thread
 * of the game activity.
 */
package com.velvabex.gametools.unity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.ad.RewardedVideoAd;
import com.velvabex.gametools.analytics.DynamicPropertiesHandler;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.analytics.StringDynamicPropertiesHandler;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.NativeCallback;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity回调类
 *
 */
public class UnityProxy {

    private static final String TAG = "UnityProxy";

    /**
     * 初始化
     */
    public static void init(final NativeCallback callback) {
        // The method reference adapts NativeCallback to startGame's boolean callback, so the start
        // result reaches Unity unchanged.
        GTCore.getInstance().startGame(callback::OnBoolResult);
    }


    /**
     * 登录
     */
    public static void login(final String loginType, final NativeCallback callback) {
        // The reply always has the shape {"success": bool, "result": object}; the branches only
        // decide what goes into "result".
        LoginManager.login(loginType, (success, result) -> {
            Logger.d(TAG, "login with method: %s %s result:%s", loginType, success ? "success" : "fail", Utils.toJson(result));
            JSONObject ret = null;
            if (success && result.openid != null && !result.openid.isEmpty()) {
                ret = new JSONObject();
                try {
                    ret.put("success", success);
                    // Result is serialized with Gson and reparsed so it nests as a JSON object
                    // rather than an escaped string.
                    ret.put("result", new JSONObject(Utils.toJson(result)));
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
            } else if (result != null) {
                ret = new JSONObject();
                try {
                    ret.put("success", success);
                    ret.put("result", new JSONObject(Utils.toJson(result)));
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
            } else {
                // A null result still produces an empty "result" object so the key is always
                // present.
                ret = new JSONObject();
                try {
                    ret.put("success", success);
                    ret.put("result", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
            }
            // If a put throws, ret is still non-null and is sent with whatever keys were added
            // before the failure.
            callback.OnStringResult(ret.toString());
        });


    }

    /**
     * 查询可用的登录方式
     */
    public static String[] queryAvailableLoginMethod() {
        return LoginManager.queryAvailableMethod();
    }

    public static void trackFirst(final String eventType, final String paramsStr) {
        try {
            // Invalid paramsStr prints a stack trace and the event is not tracked.
            GTAnalytics.trackFirst(eventType, new JSONObject(paramsStr));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }


    public static void showCADPATip() {
        Activity activity = GTCore.getInstance().getGameActivity();
        // TimerTask serves only as a Runnable here; the dialog is created inside runOnUiThread
        // because views must be built on the UI thread.
        activity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_cadpa);

                // 按空白处或返回键不会取消对话框
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
                TextView contentView = dialog.findViewById(R.id.content);
                // Text stored under INTERNAL_CADPA_TIP overrides the built-in four-point notice
                // used when nothing is stored.
                String content = GTStorage.getStorage("INTERNAL_CADPA_TIP", "" +
                        "1）本游戏是一款玩法简单的合成类游戏，适用于16周岁及以上用户，建议未成年人在家长监护下使用游戏产品。\n" +
                        "2）本游戏基于架空的故事背景和幻想世界观，画面色彩鲜明，配乐明快，设置有两千多段主线剧情。游戏中虚构了部分角色及相关的人物，需要玩家通过合成完成顾客需要的订单获取金币，重建大火烧毁的餐厅；游戏能够锻炼手眼协调能力，益智益脑，适合大部分人日常放松游玩。\n" +
                        "3）根据国家相关要求，游戏中有实名认证系统，未通过实名认证的用户不可进入游戏；认证为未成年的用户除周五、周六、周日及法定节假日每日20时至21时外其他时间均不可进入游戏。\n" +
                        "4）本游戏以餐厅美食为主题，能够辅助培养玩家的手眼协调能力，有助于培养玩家简单的日常生活技能。游戏玩法简单，画面可爱，能够给玩家积极愉悦的情绪体验，增强玩家的自信心");
                contentView.setText(content);

                TextView confirm = dialog.findViewById(R.id.btn_close);
                // With cancelling disabled above, this button is the only way to dismiss the
                // dialog.
                confirm.setOnClickListener(v -> dialog.dismiss());
            }
        });

    }


    /**
     * 上报事件
     *
     * @param eventType 事件的名称
     * @param paramsStr 事件的附加参数
     */
    public static void track(final String eventType, final String paramsStr) {
        try {
            // As in trackFirst, malformed JSON drops the event after printing the error.
            GTAnalytics.track(eventType, new JSONObject(paramsStr));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    public static void timeEvent(final String eventId) {
        GTAnalytics.timeEvent(eventId);
    }

    /**
     * 设置获取动态公共属性的回调
     *
     * @param handler 动态公共属性回调
     */
    public static void setDynamicProperties(StringDynamicPropertiesHandler handler) {
        // Each time analytics asks for dynamic properties, the handler's string is parsed anew;
        // invalid JSON yields an empty object, so no dynamic properties are attached rather than
        // the call failing.
        GTAnalytics.setDynamicProperties(new DynamicPropertiesHandler() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    return new JSONObject(handler.GetDynamicProperties());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                return new JSONObject();
            }
        });
    }

    /**
     * 设置默认属性
     *
     * @param data 默认属性
     */
    public static void setDefaultProperties(String data) {
        try {
            // The same parse-then-forward pattern as track: malformed data is printed and ignored.
            GTAnalytics.setDefaultProperties(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * 添加初始化用户属性
     *
     * @param data 用户性
     */
    public static void setUserFirstProperties(String data) {
        try {
            GTAnalytics.setUserFirstProperties(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * 添加用户属性
     *
     * @param data 用户性
     */
    public static void setUserProperties(String data) {
        try {
            GTAnalytics.setUserProperties(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * 累加用户属性
     *
     * @param data 用户性
     */
    public static void addUserProperties(String data) {
        try {
            GTAnalytics.addUserProperties(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Unlike the surrounding bridge methods, this and appendUserProperties are instance methods
     * and need a UnityProxy object.
     */
    public void uniqAppendUserProperties(String properties) {
        try {
            GTAnalytics.uniqAppendUserProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    public void appendUserProperties(String properties) {
        try {
            GTAnalytics.appendUserProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * 请求下单并支付
     *
     * @param json 下单数据
     */
    public static void requestPay(String json) {
        // The raw JSON string goes to IAPManager unparsed.
        IAPManager.requestOrderAndPay(json);
    }

    /**
     * The listener made for each callback, so that offPayResult removes the same one.
     */
    private static final Map<NativeCallback, BoolCallback> PAY_RESULT_LISTENERS = new HashMap<>();

    public static void onPayResult(NativeCallback callback) {
        // Each method reference is a new object, so the wrapper is stored to let offPayResult pass
        // the same instance. Registering one callback twice replaces the map entry, leaving the
        // first wrapper unreachable from here.
        BoolCallback listener = callback::OnBoolResult;
        PAY_RESULT_LISTENERS.put(callback, listener);
        IAPManager.listenOnPayResult(listener);
    }

    public static void offPayResult(NativeCallback callback) {
        // For a callback never registered, remove returns null and that null is what gets passed
        // on.
        IAPManager.stopListenOnPayResult(PAY_RESULT_LISTENERS.remove(callback));
    }

    public static void showRewardVideoAd(final String video_tag, final NativeCallback callback) {
        Logger.d(TAG, "try to show reward video ad.");
        AdManager.showRewardVideoAd(new RewardedVideoAd.AdListener() {
            @Override
            public void onResult(boolean reward, boolean started, int ecpm) {
                // Every ad outcome, whether shown, rewarded or closed early, arrives through this
                // single callback.
                Logger.d(TAG, "激励视频回调：%b %b %d", reward, started, ecpm);
                JSONObject videoADBeginData = new JSONObject();
                try {
                    videoADBeginData.put("tag", video_tag);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }

                // A rewarded view is tracked as VideoAdEnded and anything else as VideoAdClosed,
                // both tagged with video_tag.
                GTAnalytics.track(reward ? "VideoAdEnded" : "VideoAdClosed", videoADBeginData);

                // For reward=true, started=true, ecpm=120 the reply is
                // {"shown":true,"reward":true,"errorCode":0,"errorMsg":"","ecpm":120}; errorCode
                // and errorMsg are fixed here.
                JSONObject videoADResult = new JSONObject();
                try {
                    videoADResult.put("shown", started);
                    videoADResult.put("reward", reward);
                    videoADResult.put("errorCode", 0);
                    videoADResult.put("errorMsg", "");
                    videoADResult.put("ecpm", ecpm);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                // Because videoADResult is a JSONObject, Utils.toJson returns its toString output
                // rather than a Gson serialization.
                callback.OnStringResult(Utils.toJson(videoADResult));
            }
        });
    }


}
