/*
 * Enforces real-name and play-time rules before play. checkPlayerID lets the listed distribution
 * channels through at once, and also any case where SDKManager says no check is needed. Otherwise
 * it asks the server for the user's auth state and retries every second on failure. On success it
 * records age, server clock offset and a can-play flag, or else it opens the name and ID dialog.
 * The dialog submits through uploadPlayerRealNameAuth, which records the same three values. For
 * players under 18, checkPlayTime polls every ten seconds and blocks play outside the allowed hour
 * with a modal.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddiction {
    /**
     * Holds the server's canPlay flag, which checkPlayTime checks together with the hour.
     */
    private static boolean IS_YOUNG_DAY;
    /**
     * Holds server time minus device time in milliseconds at the moment of the reply, and is added
     * to the device clock to get server time. For example, a server that is 1000 ms ahead gives
     * TIME_GAP 1000.
     */
    private static long TIME_GAP;
    /**
     * The age is read only after a code-0 reply has set it.
     */
    private static int PLAYER_AGE;

    public interface Callback {
        void onResult(boolean result);
    }

    private static final String TAG = "AntiAddiction";

    public static void checkPlayerID(VoidCallback callback) {
        // The channel is read from storage with an empty default. An empty or unlisted channel
        // falls to default and goes on to the server checks.
        switch (GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", "")) {
            case "ByteDanceXiaoShouBing":
            case "XiaoQi":
            case "ZhiQu":
            case "ZhangWan":
            case "YiYuanGou":
            case "ChuDian":
            case "AiQu":
                // Listed channels skip every check, so no age or clock values are fetched and no
                // play-time timer starts.
                callback.onResult();
                return;
            default:
        }

        if (!SDKManager.needCheckAntiAddiction()) {
            callback.onResult();
            return;
        }

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userId", GTUser.UserID);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(
                "https://game.example/default/user/getUserAuth",
                requestData, new HTTPUtils.HttpListener() {
                    @Override
                    public void onFail(JSONObject response) {
                        // On a network failure, the whole check is retried after 1000 ms on the
                        // main thread with no retry limit. The callback waits until a reply is
                        // handled.
                        new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                            @Override
                            public void run() {
                                checkPlayerID(callback);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.d(TAG, response.toString());

                        try {
                            // Code 0 means the server returned auth data. Any other code sends the
                            // player to the ID dialog instead.
                            if (response.getInt("code") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                PLAYER_AGE = data.getInt("age");
                                // For example, a server timestamp of 5000 with a device time of
                                // 4000 gives TIME_GAP 1000.
                                TIME_GAP = data.getLong("timestamp") - System.currentTimeMillis();
                                IS_YOUNG_DAY = data.getBoolean("canPlay");
                                // This runs before the callback, so the under-18 timer is already
                                // running when the game continues.
                                onGotPlayerAge();
                                callback.onResult();
                            } else {
                                showIDInput(callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            // 返回数据不合法，重试
                            new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                                @Override
                                public void run() {
                                    checkPlayerID(callback);
                                }
                            }, 1000);
                        }
                    }
                });
    }

    private static void onGotPlayerAge() {
        // Players aged 18 or older get no timer.
        if (PLAYER_AGE < 18) {
            checkPlayTime();
        }
    }

    private static void checkPlayTime() {
        Timer timer = new Timer();
        // The task runs on the Timer's own background thread, first at once and then every 10000
        // ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // The hour comes from the server-adjusted clock in the device's default time zone.
                // For example, a device time of 19:59:59 with a TIME_GAP of 2000 gives hour 20.
                calendar.setTime(new Date(System.currentTimeMillis() + TIME_GAP));
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                // Play continues only during hour 20 (20:00 to 20:59), and only if canPlay was
                // true. Any other hour or a false flag stops the timer and shows the modal.
                if (hour == 20 && IS_YOUNG_DAY) {
                    // do nothing
                } else {
                    // The timer is cancelled before the modal, so the modal appears once instead
                    // of every ten seconds.
                    timer.cancel();
                    UIUtils.showModal(
                            "提示",
                            "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的相关要求，网络游戏未成年用户仅可在周五、周六、周日及法定节假日每日20时至21时登录游戏，您现在无法登录游戏。",
                            "退出游戏",
                            "重新认证",
                            confirmed -> {
                                if (confirmed) {
                                    // The re-verification callback is empty. A new timer starts
                                    // only through the success path of uploadPlayerRealNameAuth.
                                    showIDInput(() -> {

                                    });
                                } else {
                                    // A confirmed value of false, from the other button, ends the
                                    // application.
                                    Utils.exitApplication();
                                }
                            });
                }
            }
        }, 0, 10000);
    }

    private static void showIDInput(VoidCallback callback) {
        // This needs the main activity that the lifecycle listener already stored. The dialog is
        // built on that activity's UI thread.
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        activity.runOnUiThread(() -> {
            Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_anti_addiction);
            // Neither the back button nor a tap outside closes the dialog, so only a successful
            // submit dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final TextView tip = dialog.findViewById(R.id.tip);
            final Button btn_summit = dialog.findViewById(R.id.btn_summit);
            final EditText name = dialog.findViewById(R.id.name_input);
            final EditText idcard = dialog.findViewById(R.id.idcard_input);

            // Touching either field hides the previous error. Returning false lets the normal
            // touch handling, such as focus and cursor placement, proceed.
            name.setOnTouchListener((view, motionEvent) -> {
                tip.setVisibility(View.INVISIBLE);
                return false;
            });

            idcard.setOnTouchListener((view, motionEvent) -> {
                tip.setVisibility(View.INVISIBLE);
                return false;
            });

            name.selectAll();
            name.requestFocus();

            btn_summit.setOnClickListener(view -> {
                String nameText = name.getText().toString();
                String idText = idcard.getText().toString();
                // The checks run in order: an empty name first, then the ID length. Only a length
                // of 18 is checked, not the content, so 17 characters shows the format tip without
                // sending a request.
                if (!nameText.isEmpty()) {
                    if (idText.length() == 18) {
                        uploadPlayerRealNameAuth(nameText, idText, authcode -> {
                            // The dialog is dismissed only on code 0. Codes -1, -2 and -3 all show
                            // the same failure tip and keep the dialog open for another try.
                            if (authcode == 0) {
                                callback.onResult();
                                dialog.dismiss();
                            } else {
                                tip.setText("提示：认证失败。请如实填写认证信息。");
                                tip.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        tip.setText("提示：身份证格式错误");
                        tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    tip.setText("提示：请输入真实姓名");
                    tip.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    /**
     * Results are 0 for success and -1 for a network failure, an unknown code or a parse error.
     * Server code 1 gives -2, and server code 11 gives -3.
     */
    private interface RealNameAuthCallback {
        void onResult(int authCode);
    }

    /**
     * 上传玩家实名认证信息
     */
    private static void uploadPlayerRealNameAuth(String name, String id, RealNameAuthCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userId", GTUser.UserID);
            requestData.put("name", name);
            requestData.put("idcard", id);
            // The age is sent as -1, and the age stored afterwards comes from the reply.
            requestData.put("age", -1);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(
                "https://game.example/default/user/auth",
                requestData, new HTTPUtils.HttpListener() {
                    @Override
                    public void onFail(JSONObject response) {
                        callback.onResult(-1);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.d("PlayerCheck", response.toString());
                        try {
                            if (response.getInt("code") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                PLAYER_AGE = data.getInt("age");
                                TIME_GAP = data.getLong("timestamp") - System.currentTimeMillis();
                                IS_YOUNG_DAY = data.getBoolean("canPlay");

                                // The dialog learns of success before the follow-up prompt
                                // appears, so it is dismissed first.
                                callback.onResult(0);

                                // A player under 18 must confirm the agreement modal before the
                                // play-time timer starts. An adult gets a toast, and
                                // onGotPlayerAge then starts nothing.
                                if (PLAYER_AGE < 18) {
                                    UIUtils.showModal(
                                            "防止沉迷限制提示",
                                            GTCore.getInstance().getMainActivityManager().getMainActivity().getString(R.string.young_agreement),
                                            "",
                                            "我同意防沉迷限制进入游戏",
                                            confirmed -> {
                                                onGotPlayerAge();
                                            });
                                } else {
                                    UIUtils.showToast("认证成功！", 1500);
                                    onGotPlayerAge();
                                }
                            } else if (response.getInt("code") == 1) {
                                // Codes 1 and 11 get distinct results, but the dialog treats them
                                // like any other failure.
                                callback.onResult(-2);
                            } else if (response.getInt("code") == 11) {
                                callback.onResult(-3);
                            } else {
                                callback.onResult(-1); // 其他错误
                            }
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                            callback.onResult(-1);
                        }
                    }
                });
    }
}
