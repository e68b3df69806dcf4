/*
 * Bridges a JavaScript game runtime and Android. Each public static method is an entry the script
 * side calls to show dialogs and toasts, vibrate, read and write GTStorage values, query device
 * and launch info, log in, pay or show ads. Results travel back as JS source strings passed to
 * runJSCode, either through AppProxy.PROXY.callCallback with positional arguments or through
 * gt.native.invokeCallback with an escaped JSON string. Code sent before the game reports ready
 * waits in the shared JSCodes queue and gameIsReady replays it once; after that it goes straight
 * to the registered JSCodeRunner. setJSCodeRunner must come before gameIsReady, because a queue
 * flushed with no runner is thrown away.
 */
package com.velvabex.gametools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.TextView;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.ad.RewardedVideoAd;
import com.velvabex.gametools.bugly.BuglyHelper;
import com.velvabex.gametools.extra.AntiAddiction;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is exposed to JavaScript. Any functions that will used in
 * JavaScript must be here.
 */
public final class JavaScriptProxy {

    //region Private Values
    private static final String TAG = "JavaScriptProxy";

    //endregion

    //region 用户交互
    public static void showModal(String title, String content, String confirmText, String cancelText) {
        // Both outcomes of the modal are ignored, so it only informs; cancelText fills the third
        // slot of UIUtils.showModal and confirmText the fourth.
        UIUtils.showModal(title, content, cancelText, confirmText, isConfirm -> {
        });
    }

    public static void showToast(String title) {
        // A title starting with a brace is parsed as JSON and its title field is shown instead; if
        // parsing fails or the field is missing, the raw string is shown unchanged.
        if(title.startsWith("{")){
            try {
                JSONObject json = new JSONObject(title);
                title = json.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A title matching this text, compared ignoring case, also sends an empty console.log call
        // through runJSCode before the toast appears.
        if(title.equalsIgnoreCase("下单失败")) {
            runJSCode("console.log()");
        }
        UIUtils.showToast(title, 1500);
    }

    /**
     * This overload takes cancelText before confirmText, which is the reverse of the four-argument
     * overload. UIUtils receives cancelText as its disagree text and confirmText as its agree text.
     */
    public static void showModal(String title, String content, String cancelText, String confirmText, String callbackKey) {
        Logger.d("Proxy","showModal "+content);
        UIUtils.showModal(title, content, cancelText, confirmText, isConfirm -> {
            // UseGA stays false until gameIsReady runs. After that a confirm answers
            // AppProxy.PROXY.callCallback("key",true,false); before that the same two booleans go
            // as a JSON object with confirm and cancel fields through gt.native.invokeCallback.
            if (UseGA) {
                callJSCallback(callbackKey, new Object[]{isConfirm, !isConfirm});
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("confirm", isConfirm);
                    json.put("cancel", !isConfirm);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                callJSCallbackWithJson(callbackKey, json);
            }
        });
    }

    public static void showToast(String title, int duration) {
        UIUtils.showToast(title, duration);
    }

    public static void showLoading(String message) {
        UIUtils.showLoading(message);
    }

    public static void hideLoading() {
        UIUtils.hideLoading();
    }
    //endregion

    //region 振动
    public static void vibrateShort() {
        // Each vibrate method fetches the service from the main activity on every call; the short
        // pulse lasts 15 ms and vibrateLong lasts 400 ms.
        Vibrator vibrator = (Vibrator) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15);
    }

    public static void vibrateLong() {
        Vibrator vibrator = (Vibrator) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);
    }

    public static void vibrate(int time) {
        Vibrator vibrator = (Vibrator) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // time is in milliseconds, widened from int to long for Vibrator.vibrate.
        vibrator.vibrate(time);
    }
    //endregion

    //region 持久化存储

    public static float getStorage(String key, float defaultValue) {
        // Java picks the overload by the static type of defaultValue or value, and each getter and
        // setter pair passes key and value straight to GTStorage under that same type.
        return GTStorage.getStorage(key, defaultValue);
    }

    public static void setStorage(String key, float value) {
        GTStorage.setStorage(key, value);
    }

    public static int getStorage(String key, int defaultValue) {
        return GTStorage.getStorage(key, defaultValue);
    }

    public static void setStorage(String key, int value) {
        GTStorage.setStorage(key, value);
    }

    public static long getStorage(String key, long defaultValue) {
        return GTStorage.getStorage(key, defaultValue);
    }

    public static void setStorage(String key, long value) {
        GTStorage.setStorage(key, value);
    }

    public static String getStorage(String key, String defaultValue){
        return GTStorage.getStorage(key, defaultValue);
    }
    public static void setStorage(String key, String value) {
        GTStorage.setStorage(key, value);
    }


    public static Set<String> getStorage(String key, Set<String> defaultValue) {
        return GTStorage.getStorage(key, defaultValue);
    }

    public static void setStorage(String key, Set<String> value) {
        GTStorage.setStorage(key, value);
    }

    public static boolean getStorage(String key, boolean defaultValue) {
        return GTStorage.getStorage(key, defaultValue);
    }

    public static void setStorage(String key, boolean value) {
        GTStorage.setStorage(key, value);
    }
    //endregion

    //region 系统域

    public static String getPackageName() {
        return GTCore.getInstance().getMainActivityManager().getMainActivity().getPackageName();
    }

    public static String getSystemInfoSync() {
        // The JSON always has the same shape: pixelRatio is always 1, statusBarHeight is 0, and
        // the window size equals the display metrics size.
        JSONObject json = new JSONObject();
        try {
            Activity context = GTCore.getInstance().getMainActivityManager().getMainActivity();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int widthPixel = metrics.widthPixels;
            int heightPixel = metrics.heightPixels;

            json.put("SDKVersion", "1.0.0");
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("pixelRatio", 1);
            json.put("platform", "Android");
            json.put("screenHeight", heightPixel);
            json.put("screenWidth", widthPixel);
            json.put("statusBarHeight", 0);
            json.put("system", "Android");
            json.put("version", "");
            json.put("windowHeight", heightPixel);
            json.put("windowWidth", widthPixel);
            json.put("appName", "");
            JSONObject safeArea = new JSONObject();
            safeArea.put("left", 0);
            safeArea.put("right", 0);
            safeArea.put("top", 0);
            safeArea.put("bottom", 0);
            safeArea.put("width", widthPixel);
            // safeArea starts as the full screen with zero insets and is narrowed only when the
            // device reports a display cutout.
            safeArea.put("height", heightPixel);
            // Cutout insets exist from API 28 on, and root insets are null until the decor view is
            // attached, so the defaults stay in that case. Example: a 1080x2340 screen with a top
            // inset of 80 gives a width of 1080 and a height of 2260.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = context.getWindow().getDecorView().getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        safeArea.put("left", cutout.getSafeInsetLeft());
                        safeArea.put("right", cutout.getSafeInsetRight());
                        safeArea.put("top", cutout.getSafeInsetTop());
                        safeArea.put("bottom", cutout.getSafeInsetBottom());
                        // safe area size is the screen size minus the insets on both sides
                        safeArea.put("width", widthPixel - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight());
                        safeArea.put("height", heightPixel - cutout.getSafeInsetTop() - cutout.getSafeInsetBottom());
                    }
                }
            }
            json.put("safeArea", safeArea);
            json.put("distributionChannel", GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", ""));
        } catch (JSONException e) {
            // A JSONException leaves the object partly filled, and that partial JSON is still
            // logged and returned.
            e.printStackTrace(System.out);
        }
        Logger.d("Proxy", "SystemInfo:" + json.toString());
        return json.toString();
    }

    public static String getDistributionChannel() {
        return GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", "");
    }

    public static boolean isPolicyOk() {
        String distributionChannel = getDistributionChannel();
        // these channels skip the stored privacy policy check
        switch (distributionChannel) {
            case "XiaoQi":
            case "AiQu":
            case "YiYuanGou":
                return true;
            default:
                // Every other channel, including the empty one when none is stored, depends on the
                // stored PRIVACY_POLICY flag, read with false as its default.
                return GTStorage.getStorage("PRIVACY_POLICY", false);
        }
    }


    /**
     * Set only by gameIsReady and never reset. It decides whether the five-argument showModal
     * answers with positional arguments or with JSON.
     */
    private static boolean UseGA = false;

    public static String gameIsReady() {
        UseGA = true;
        // JSCodes is null on a second call, or after runJSCode dropped a queue that grew past 20
        // entries, so replay is skipped then; startGame still runs on every call.
        if(JSCodes!=null) {
            for (String jsCode : JSCodes) {
                if (JSCODE_RUNNER != null) {
                    Logger.d(TAG, "run JS CODE:%s", jsCode);
                    JSCODE_RUNNER.run(jsCode);
                }
            }
            JSCodes.clear();
            JSCodes = null;
        }
        // Whatever boolean startGame reports, the script is then told through
        // AppProxy.afterSplashAd that the splash ad is over.
        GTCore.getInstance().startGame((boolean result) -> {
            runJSCode("AppProxy.afterSplashAd();console.log('Splash is end.');");
        });

        return "Android";
    }

    public static String getLaunchOptions() {
        return getLaunchOptionsSync();
    }

    public static String getLaunchOptionsSync() {
        JSONObject launchOption = new JSONObject();
        try {
            // The object from SDKManager.getExtraInfo becomes the query and gains appId, channel
            // and distributionChannel; scene is always 0.
            JSONObject query = SDKManager.getExtraInfo();
            query.put("appId", GTStorage.getStorage("INTERNAL_STORAGE_APPID", ""));
            query.put("channel", GTUser.LaunchChannel);
            query.put("distributionChannel", GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", ""));
            launchOption.put("query", query);
            launchOption.put("scene", 0);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        Logger.d("Proxy", "LaunchOption:" + launchOption.toString());

        return launchOption.toString();
    }

    public static boolean isNativeInitialize() {
        return NativeInitializeResult;
    }

    /**
     * Stays false until the startGame callback fires, so isNativeInitialize reports false while
     * start-up is pending and also after start-up failed.
     */
    private static boolean NativeInitializeResult = false;
    public static void startNativeInitialize(String aesKey) {
        // The key is stored in GTUser before startGame is called, so it is already set when
        // start-up begins.
        GTUser.AESKEY = aesKey;
        GTCore.getInstance().startGame(new BoolCallback() {
            @Override
            public void onResult(boolean result) {
                NativeInitializeResult = result;
            }
        });
    }

    public static String getClipboardData() {
        ClipboardManager clipboard = (ClipboardManager) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only item 0 is read; an empty clipboard, or a first item without text, yields an empty
        // string.
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).getText();
            return text != null ? text.toString() : "";
        }
        return "";
    }
    public static void setClipboardData(String data) {
        ClipboardManager clipboard = (ClipboardManager) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip; the data itself is stored as plain text.
        ClipData clip = ClipData.newPlainText("simple text", data);
        // 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clip);
    }

    public static String getPlatform(){
        Logger.d(TAG,"game is launch");
        // gameIsReady is posted to the main looper 100 ms later, so getPlatform returns "Android"
        // before gameIsReady runs; TimerTask serves here only as a Runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
            @Override
            public void run() {
                gameIsReady();
            }
        },100);
        return "Android";
    }


    public static String getAppId() {
        return GTStorage.getStorage("INTERNAL_STORAGE_APPID", "");
    }
    //endregion

    //region 认证与支付
    public static void setUserId(String userId) {
        Logger.d(TAG, "setUserId:" + userId);
        // Stores the id, tags crash reports with it and the distribution channel through
        // BuglyHelper, then starts the anti-addiction player check with a callback that does
        // nothing.
        GTUser.UserID = userId;
        BuglyHelper.setUserId(userId);
        BuglyHelper.setChannel(getDistributionChannel());
        AntiAddiction.checkPlayerID(() -> {
        });
    }

    public static void sendEvent(String key, String value) {

    }

    public static String syncUserData() {
        // Fields are copied from GTUser's static fields as they stand at call time; userGroup is
        // always empty, and org.json drops any key whose value is null.
        JSONObject json = new JSONObject();
        try {
            json.put("openid", GTUser.OpenID);
            json.put("token", GTUser.VelvabexToken);
            json.put("userId", GTUser.UserID);
            json.put("headicon", GTUser.Avatar);
            json.put("nickname", GTUser.NickName);
            json.put("userGroup", "");
            json.put("taUserId", GTUser.TAUserId);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        return json.toString();
    }

    public static void showPayMethod(String callbackKey, String channel) {
        // isConfirm is not read, so a cancelled choice is forwarded the same way as a confirmed
        // one.
        IAPManager.showPayMethodChoose(channel, (isConfirm, paymethod) -> {
            callJSCallbackWithJson(callbackKey, paymethod);
        });
    }

    public static void sendPayResult(boolean success, int code) {
        // A fixed locale keeps the code in ASCII digits whatever the device locale is. For
        // example, success true with code 0 gives GA.IAP.onPayResult(true,0), and
        // cc.game.EVENT_SHOW is emitted after it.
        runJSCode(String.format(Locale.CHINA, "GA.IAP.onPayResult(%s,%d)", success ? "true" : "false", code));
        runJSCode("cc.game.emit(cc.game.EVENT_SHOW)");
    }

    public static void logout() {
        LoginManager.logout();
    }

    public static void onAccountLogout() {
        runJSCode("AppProxy.onAccountLogout()");
    }

    public static void login(String loginWay) {
        Logger.d(TAG, "try login with method: %s", loginWay);
        LoginManager.login(loginWay, (isSuccess, loginResult) -> {
            Logger.d(TAG, "login with method: %s %s result:%s", loginWay, isSuccess ? "success" : "fail", Utils.toJson(loginResult));
            if (isSuccess) {
                // Only a successful login updates GTUser.OpenID; a failed one still reports its
                // result object.
                GTUser.OpenID = loginResult.openid;
            }
            JSONObject out = new JSONObject();
            try {
                out.put("success", isSuccess);
                // loginData is blanked on the callback's own result object before serialization,
                // so it never reaches the script.
                loginResult.loginData = "";
                out.put("result", new JSONObject(Utils.toJson(loginResult)));
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
            // The JSON is escaped for the single-quoted literal, so a value of it's becomes it\'s
            // in the emitted call.
            runJSCode(String.format(Locale.CHINA,"AppProxy.onCallback('NativeLoginCallback','%s')",escapeForJsString(out.toString())));
        });
    }

    public static boolean hasTicket() {
        // Only the presence of the key is checked, not what it holds.
        return GTStorage.containsKey("VELVABEX_USER_TICKET");
    }

    public static void showCADPATip() {
        Activity activity = GTCore.getInstance().getGameActivity();
        // The dialog is built on the game activity's UI thread, because views must be created
        // there; TimerTask again acts as a plain Runnable.
        activity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(activity, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_cadpa);
                // Back presses and outside taps are both disabled, so the close button below is
                // the only way to dismiss the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                TextView content = dialog.findViewById(R.id.content);
                // Text stored under INTERNAL_CADPA_TIP takes the place of the built-in text.
                content.setText(GTStorage.getStorage("INTERNAL_CADPA_TIP", "1）本游戏是一款玩法简单的合成类游戏，适用于16周岁及以上用户，建议未成年人在家长监护下使用游戏产品。\n" +
                                "2）本游戏基于架空的故事背景和幻想世界观，画面色彩鲜明，配乐明快，设置有两千多段主线剧情。游戏中虚构了部分角色及相关的人物，需要玩家通过合成完成顾客需要的订单获取金币，重建大火烧毁的餐厅；游戏能够锻炼手眼协调能力，益智益脑，适合大部分人日常放松游玩。\n" +
                                "3）根据国家相关要求，游戏中有实名认证系统，未通过实名认证的用户不可进入游戏；认证为未成年的用户除周五、周六、周日及法定节假日每日20时至21时外其他时间均不可进入游戏。\n" +
                                "4）本游戏以餐厅美食为主题，能够辅助培养玩家的手眼协调能力，有助于培养玩家简单的日常生活技能。游戏玩法简单，画面可爱，能够给玩家积极愉悦的情绪体验，增强玩家的自信心"));
                TextView btn_close = dialog.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(view -> {
                    dialog.dismiss();
                });
            }
        });
    }

    public static void payWithMethod(String method, int amount) {
        IAPManager.payWithMethod(method, amount);
    }

    public static void loginWithMethod(String method) {
        Logger.d(TAG, "try login with method: %s", method);
        LoginManager.login(method, (isSuccess, loginResult) -> {
            Logger.d(TAG, "login result:%s %s", isSuccess ? "success" : "fail", Utils.toJson(loginResult));
            // Unlike login, this path forces code to "0", leaves GTUser.OpenID untouched and
            // answers through gt.native.invokeCallback instead of AppProxy.onCallback.
            loginResult.code = "0";
            JSONObject out = new JSONObject();
            try {
                out.put("success", isSuccess);
                loginResult.loginData = "";
                out.put("result", new JSONObject(Utils.toJson(loginResult)));
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
            // Prints the script's gt.common version and build time to the JS console after each
            // login attempt, whether it succeeded or failed.
            runJSCode("console.log(gt.common.Version)");
            runJSCode("console.log(gt.common.BuildTime)");
            callJSCallbackWithJson("NativeLoginCallback", out);
        });
    }
    //endregion

    public static String getLanguage(){
        Locale locale = Locale.getDefault();
        // Joins language and country with a dash, as in zh-CN; a locale without a country gives a
        // trailing dash, as in en-.
        return String.format(Locale.CHINA,"%s-%s",locale.getLanguage(),locale.getCountry());
    }

    public static void exitApplication() {
        Utils.exitApplication();
    }

    //region JavaScriptTips
    private static List<String> JSCodes = new ArrayList<>();

    public static void setJSCodeRunner(JSCodeRunner jsCodeRunner) {
        // Registering a runner does not flush queued code; only gameIsReady replays JSCodes.
        JSCODE_RUNNER = jsCodeRunner;
    }

    public static void callJSCallback(String callback, Object[] params) {
        StringBuilder sp = new StringBuilder();
        if (params != null) {
            // Each parameter gets a leading comma so that it follows the callback name. Example:
            // callback k with {"a", true, 3} gives AppProxy.PROXY.callCallback("k","a",true,3). A
            // String goes between double quotes exactly as it is, a JSONObject becomes an object
            // literal through toString, and a null entry throws NullPointerException.
            for (Object param : params) {
                sp.append(",");
                if (param instanceof String) {
                    sp.append("\"").append(param).append("\"");
                } else if (param instanceof Boolean) {
                    sp.append(((Boolean) param) ? "true" : "false");
                } else {
                    sp.append(param.toString());
                }
            }
        }
        String jsCode = "AppProxy.PROXY.callCallback(\"" + callback + "\"" + sp + ")";
        runJSCode(jsCode);
    }

    public static void callJSCallbackWithJson(String callback, JSONObject json) {
        // The callback name is inserted as given, the JSON goes through escapeForJsString, and the
        // second argument is always true.
        String jsCode = String.format("gt.native.invokeCallback('%s',true,'%s')",callback,escapeForJsString(json.toString()));
        runJSCode(jsCode);
    }

    // escapes text so it can be placed inside a single-quoted JS string literal
    private static String escapeForJsString(String text) {
        // Backslashes are doubled before quotes are escaped. In the reverse order the backslash
        // added before each quote would be doubled too, turning it's into it\\'s and ending the
        // literal early.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static void runJSCode(String jsCode) {
        if (JSCodes != null && (JSCODE_RUNNER == null || !JSCodes.isEmpty())) {
            JSCodes.add(jsCode);
            // Until gameIsReady, code is queued while no runner is registered, and after that while
            // the queue still holds an entry, so that it keeps its order. Past 20 queued entries the
            // whole list is dropped, queued code included, and every later call goes to the runner.
            if (JSCodes.size() > 20) {
                JSCodes = null;
            }
        } else if (JSCODE_RUNNER != null) {
            // Reached once JSCodes is null, or when a runner exists and the queue is empty; with
            // JSCodes null and no runner the code is dropped.
            JSCODE_RUNNER.run(jsCode);
        }
    }

    /**
     * Static and shared by all callers; setJSCodeRunner sets it, and runJSCode and gameIsReady
     * read it.
     */
    private static JSCodeRunner JSCODE_RUNNER;

    //endregion

    //region 广告
    public static void showNativeAd(String param) {
    }

    public static void hideNativeAd() {
    }

    public static void showRewardVideoAd(String adid, String callbackKey) {
        Logger.d("Proxy","try to show reward video ad. callbackkey:%s",callbackKey);
        AdManager.showRewardVideoAd(new RewardedVideoAd.AdListener() {
            @Override
            public void onResult(boolean reward, boolean shown, int eCpm) {
                Logger.d(TAG,"激励视频回调：%b %b %d",reward,shown,eCpm);
                JSONObject json = new JSONObject();
                try {
                    // eCpm is passed through as given, while errorCode is always 0 and errorMsg is
                    // empty, so a failure shows only as shown being false.
                    json.put("shown",shown);
                    json.put("reward",reward);
                    json.put("errorCode",0);
                    json.put("errorMsg","");
                    json.put("ecpm",eCpm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON goes as one positional argument and reaches callCallback as an object
                // literal after the callback key.
                callJSCallback(callbackKey,new Object[]{json});
                if(!shown){
                    // When no ad was shown, a toast is added, in Chinese for a language code
                    // containing zh and in English otherwise.
                    showToast(getLanguage().contains("zh")?"暂无合适的广告，请稍后再试":"No ads, please try again later.");
                }
            }
        });
    }

    public static boolean isRewardVideoAdReady() {
        return AdManager.isRewardVideoAdReady();
    }

    public static void showFullScreenVideoAd() {
        AdManager.showFullscreenVideoAd();
    }

    public static void showInterstitialAd() {
        AdManager.showInterstitialAd();
    }

    public static void updateAPK(String url) {
    }

    public static void showBanner(String type) {
    }

    public static void hideBanner() {
    }
    //endregion

    //never instantiate
    private JavaScriptProxy() {
        // Throwing here also blocks creation through reflection, because the constructor itself
        // refuses to run.
        throw new AssertionError("");
    }

    /**
     * Receives each script string from runJSCode and gameIsReady, the only places in this class
     * that call it.
     */
    public interface JSCodeRunner {
        /**
         * run js code
         */
        void run(String js);
    }
}
