/*
 * Static hub for in-app purchases. init loads the product catalog into PRODUCT_INFOS and retries
 * every three seconds on failure. Pay adapters register under their pay-method number. A purchase
 * starts from an options JSON string: showPayMethodChoose looks the product up and shows a price
 * dialog. The dialog either places a server order and hands the returned params to the chosen
 * adapter, or, in the callback variant, only reports which method was picked. Adapters report back
 * through onPayResult, which passes the outcome on to the listeners added with listenOnPayResult.
 */
package com.velvabex.gametools.iap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.OperationCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IAPManager {

    interface PlaceOrderCallback {
        void onResult(boolean success);
    }

    /**
     * Holds the data object of the last order the server accepted, extended with price and product
     * fields. It is null until the first accepted order, and each later order replaces it rather
     * than merging into it.
     */
    private static JSONObject RecentOrderInfo;

    private static final String TAG = "IAPManager";
    /**
     * Keyed by IAPAdapter.PayMethod. Registering a second adapter with the same number replaces
     * the first one here, while AvailableMethos keeps the number only once.
     */
    private static final Map<Integer, IAPAdapter> ADAPTERS = new HashMap<>();

    /**
     * Pay-method numbers that have a registered adapter. The dialogs check this set before they
     * offer or use a method.
     */
    private static final Set<Integer> AvailableMethos = new HashSet<>();

    private static final String PlaceOrderUrl = "https://api.example/default/product/createOrder";
    private static final String PlaceOrderUrlDebug = "https://api.example:8502/default/product/createOrder";
    /**
     * Only picks the order endpoint in placeOrderAndPay. The catalog query always uses its fixed
     * URL.
     */
    private static boolean DEBUG = false;

    public static void enableDebugServer() {
        DEBUG = true;
    }

    /**
     * Catalog keyed by productId and filled by queryProductInfo. Later queries overwrite entries
     * but nothing removes them, and the dialogs treat a missing key as an unknown product.
     */
    private static final Map<String, IAPProductInfomation> PRODUCT_INFOS = new HashMap<>();

    /**
     * Because this is a HashSet, adding the same callback twice keeps one entry and the order of
     * notification is unspecified.
     */
    private static final Set<BoolCallback> PayResultCallbacks = new HashSet<>();

    public static void listenOnPayResult(BoolCallback callback) {
        PayResultCallbacks.add(callback);
    }

    public static void stopListenOnPayResult(BoolCallback callback) {
        PayResultCallbacks.remove(callback);
    }

    public static JSONObject getRecentOrderInfo() {
        return RecentOrderInfo;
    }

    /**
     * 展示支付方式选择
     */
    public static void showPayMethodChoose(String payOptions) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        Logger.d(TAG, "下单参数: %s", payOptions);
        // Gson parses the options. Their product field must equal a catalog productId, and any
        // price in the JSON is overwritten below with the catalog price before an order is placed.
        final IAPPayOptions options = Utils.gson().fromJson(payOptions, IAPPayOptions.class);
        IAPProductInfomation productInfo = PRODUCT_INFOS.get(options.product);
        // While the catalog is still empty, for example before the first query returns, a purchase
        // ends here with a toast and no dialog.
        if (productInfo!=null) {
            activity.runOnUiThread(() -> {
                options.price = productInfo.price;
                Dialog dialog = new Dialog(activity, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_paymethod);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                View close = dialog.findViewById(R.id.button_close);
                close.setOnClickListener(view -> {
                    dialog.dismiss();
                });
                TextView description = dialog.findViewById(R.id.description);
                description.setText(productInfo.productName);
                TextView price = dialog.findViewById(R.id.price);
                // Catalog prices are integer hundredths shown with two decimals: a price of 600
                // becomes 600/100f = 6.0 and displays as ￥6.00.
                price.setText(String.format(Locale.CHINA, "￥%.2f", productInfo.price/100f));
                View wechat = dialog.findViewById(R.id.button_wechat_pay);
                View alipay = dialog.findViewById(R.id.button_alipay);
                wechat.setOnClickListener(view -> {
                    // This button pays with method 2 only when that method is registered. The
                    // dialog closes only after the server accepts the order, so a failed order
                    // leaves it open for another try.
                    if(AvailableMethos.contains(2)) {
                        placeOrderAndPay(options, 2, result -> {
                            if(result) {
                                activity.runOnUiThread(() -> {
                                    dialog.dismiss();
                                });
                            }
                        });
                    } else {
                        UIUtils.showToast("暂不支持");
                    }
                });
                alipay.setOnClickListener(view -> {
                    // This button prefers method 10 and falls back to method 2 when only that
                    // method is registered. With neither registered it shows a toast and places no
                    // order.
                    if(AvailableMethos.contains(10)) {
                        placeOrderAndPay(options, 10, result -> {
                            if(result) {
                                activity.runOnUiThread(() -> {
                                    dialog.dismiss();
                                });
                            }
                        });
                    } else if(AvailableMethos.contains(2)) {
                        placeOrderAndPay(options, 2, result -> {
                            if(result) {
                                activity.runOnUiThread(() -> {
                                    dialog.dismiss();
                                });
                            }
                        });
                    } else {
                        UIUtils.showToast("暂不支持");
                    }
                });
            });
        } else {
            UIUtils.showToast("未查询到商品信息，稍后重试");
        }
    }

    /**
     * Places no order; it only reports the chosen method to the callback as {"method": n}. The
     * codes are -2 for the close button, -1 for an unknown product, and 0 when the tapped method
     * is unavailable. Otherwise the code is 2 or 10, chosen with the same preference as the other
     * variant. The success flag is always true, so callers must read the method code.
     */
    public static void showPayMethodChoose(String payOptions, OperationCallback callback) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        Logger.d(TAG, "下单参数: %s", payOptions);
        final IAPPayOptions options = Utils.gson().fromJson(payOptions, IAPPayOptions.class);
        IAPProductInfomation productInfo = PRODUCT_INFOS.get(options.product);
        if (productInfo!=null) {
            activity.runOnUiThread(() -> {
                options.price = productInfo.price;
                Dialog dialog = new Dialog(activity, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_paymethod);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                View close = dialog.findViewById(R.id.button_close);
                close.setOnClickListener(view -> {
                    dialog.dismiss();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("method", -2);
                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }
                    callback.onResult(true, json);
                });
                TextView description = dialog.findViewById(R.id.description);
                description.setText(productInfo.productName);
                TextView price = dialog.findViewById(R.id.price);
                price.setText(String.format(Locale.CHINA, "￥%.2f", productInfo.price/100f));
                View wechat = dialog.findViewById(R.id.button_wechat_pay);
                View alipay = dialog.findViewById(R.id.button_alipay);
                wechat.setOnClickListener(view -> {
                    if(AvailableMethos.contains(2)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("method", 2);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                        }
                        callback.onResult(true, json);
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("method", 0);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                        }
                        callback.onResult(true, json);
                        UIUtils.showToast("暂不支持");
                    }
                    // In every branch the dialog is dismissed after the callback returns, so the
                    // callback runs while the dialog is still on screen.
                    dialog.dismiss();
                });
                alipay.setOnClickListener(view -> {
                    if(AvailableMethos.contains(10)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("method", 10);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                        }
                        callback.onResult(true, json);
                    } else if(AvailableMethos.contains(2)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("method", 2);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                        }
                        callback.onResult(true, json);
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("method", 0);
                        } catch (JSONException e) {
                            e.printStackTrace(System.out);
                        }
                        callback.onResult(true, json);
                        UIUtils.showToast("暂不支持");
                    }
                    dialog.dismiss();
                });
            });
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("method", -1);
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
            // In this branch the callback runs on the calling thread, not on the UI thread as it
            // does in the dialog branches.
            callback.onResult(true, json);
            UIUtils.showToast("未查询到商品信息，稍后重试");
        }
    }

    /**
     * Pay adapters report here. Listeners are notified on the UI thread, over a copy of the set so
     * that a listener may take itself off, and a failure also shows the message as a toast.
     */
    public static void onPayResult(int method, boolean success, String message) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(success) {
                    for(BoolCallback cb: new ArrayList<>(PayResultCallbacks)) {
                        cb.onResult(true);
                    }
                } else {
                    UIUtils.showToast(message);
                    for(BoolCallback cb: new ArrayList<>(PayResultCallbacks)) {
                        cb.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * 查询商品信息
     */
    public static void queryProductInfo() {
        // Posts an empty body. A usable response has code 0 and a data array of product objects;
        // each one is parsed by Gson and stored under its productId.
        JSONObject post = new JSONObject();
        HTTPUtils.httpPostWithAppid("https://api.example/default/product/getProductList", post, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject resultInfo) {
                try {
                    int code = resultInfo.getInt("code");
                    // A non-zero code is thrown as an exception so that it takes the same retry
                    // path as a parse error.
                    if(code!=0) {
                        throw new Exception("获取商品信息失败");
                    }
                    JSONArray data = resultInfo.getJSONArray("data");
                    for(int i=0; i<data.length(); i++) {
                        IAPProductInfomation productInfo = Utils.gson().fromJson(data.get(i).toString(), IAPProductInfomation.class);
                        PRODUCT_INFOS.put(productInfo.productId, productInfo);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                    Logger.d(TAG, "获取商品信息失败:%s");
                    // Retries after 3000 ms on the main looper, with no limit on attempts.
                    // Products parsed before the failure stay in the catalog.
                    new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                        @Override
                        public void run() {
                            queryProductInfo();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onFail(JSONObject resultInfo) {
                Logger.d(TAG, "获取商品信息失败:%s", resultInfo.toString());
                // Transport failures retry on the same three-second schedule.
                new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        queryProductInfo();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Builds the order from the options and GTUser.OpenID and posts it to the debug or release
     * endpoint. On code 0 it stores the order data as RecentOrderInfo, hands its params string to
     * the adapter for the method and then reports true. Any failure shows a toast with the server
     * code and reports false; the code is 999 when none can be read.
     */
    private static void placeOrderAndPay(IAPPayOptions payOptions, int method, PlaceOrderCallback callback) {
        try {
            JSONObject post = new JSONObject();
            post.put("openid", GTUser.OpenID);
            post.put("productId", payOptions.product);
            post.put("productNum", payOptions.amount);
            post.put("paymentMode", method);
            if (payOptions.extra != null) {
                // extra is copied by turning the Gson element into text and parsing that as an
                // org.json object, so it must be a JSON object. Any other value throws a
                // JSONException that the outer catch takes, before any loading indicator or
                // request.
                post.put("extra", new JSONObject(payOptions.extra.toString()));
            }
            Logger.d(TAG, "下单参数: %s", Utils.toJson(post));
            // Every response path hides the loading indicator: in finally after a success
            // response, and directly in onFail.
            UIUtils.showLoading("生成订单...");
            HTTPUtils.httpPostWithAppid(DEBUG? PlaceOrderUrlDebug:PlaceOrderUrl, post, new HTTPUtils.HttpListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (jsonObject.getInt("code")==0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String orderId = data.getString("orderId");
                            // The server's data object is kept by reference and extended in place
                            // with the locally known price and product id.
                            RecentOrderInfo = data;
                            RecentOrderInfo.put("price", payOptions.price);
                            RecentOrderInfo.put("productId", payOptions.product);
                            RecentOrderInfo.put("productName", payOptions.product);
                            RecentOrderInfo.put("productDesc", "");
                            // If the adapter lookup or the adapter call throws, the catch below
                            // handles it like a server failure, so the callback receives false.
                            ADAPTERS.get(method).requestPay(data.getString("params"));
                            callback.onResult(true);
                        } else {
                            throw new Exception("code!=0");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace(System.out);
                        Logger.d(TAG, "下单失败:%s", jsonObject.toString());
                        // 999 remains the shown code when the response has no readable integer
                        // code.
                        int code = 999;
                        try {
                            code = jsonObject.getInt("code");
                        } catch (JSONException e) {
                            ex.printStackTrace(System.out);
                        }
                        UIUtils.showToast(String.format(Locale.CHINA, "生成订单失败(%d)", code));
                        callback.onResult(false);
                    } finally {
                        UIUtils.hideLoading();
                    }
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    Logger.d(TAG, "下单失败:%s", jsonObject.toString());
                    UIUtils.hideLoading();
                    UIUtils.showToast("生成订单失败");
                    callback.onResult(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    public static void init() {
        queryProductInfo();
    }

    public static void registAdapter(IAPAdapter adapter) {
        ADAPTERS.put(adapter.PayMethod, adapter);
        AvailableMethos.add(adapter.PayMethod);
    }

    public static void requestPay(String orderInfo) {
        // Each named distribution channel picks a fixed adapter number and expects that adapter to
        // be registered. Any other value, including the empty default, pays through the only
        // registered adapter, and only logs when zero or several adapters exist.
        String channel = GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", "");
        switch (channel) {
            case "AiQu":
                ADAPTERS.get(160).requestPay(orderInfo);
                break;
            case "ByteDanceXiaoShouBing":
                ADAPTERS.get(41).requestPay(orderInfo);
                break;
            case "YiYuanGou":
                ADAPTERS.get(170).requestPay(orderInfo);
                break;
            case "XiaoQi":
                ADAPTERS.get(150).requestPay(orderInfo);
                break;
            default:
                if(ADAPTERS.size() == 1) {
                    for(IAPAdapter adapter: ADAPTERS.values()) {
                        adapter.requestPay(orderInfo);
                    }
                } else {
                    Logger.d(TAG, "不支持的支付方式");
                }
                break;
        }
    }

    public static void requestOrderAndPay(String orderInfo) {
        // Only opens the method dialog. The server order is placed later, when the user taps a
        // method.
        showPayMethodChoose(orderInfo);
    }

    public static void payWithMethod(String order, int method) {
        // The log records whether an adapter exists for the method; the lookup below expects one
        // to be registered.
        Logger.d(TAG, "pay with method:%d %s", method, ADAPTERS.containsKey(method));
        ADAPTERS.get(method).requestPay(order);
    }

}
