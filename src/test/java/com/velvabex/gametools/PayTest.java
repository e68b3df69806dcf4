/*
 * Checks the pay path from the game's two entry points, JavaScriptProxy and UnityProxy, through
 * the pay-method dialog and IAPManager to a BillingStandIn registered before each test with pay
 * method 2. The dialog shows only after the product list arrives from the server, so
 * awaitPayDialog repeats the request until it appears. Results come back through
 * IAPManager.onPayResult. JS sees them as invokeCallback or onPayResult calls recorded in host.js,
 * and Unity listeners collect booleans until offPayResult takes them off.
 */
package com.velvabex.gametools;

import static com.velvabex.gametools.host.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.velvabex.gametools.host.BillingStandIn;
import com.velvabex.gametools.host.UnityCallback;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.user.GTUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PayTest extends HostTest {
    /**
     * The extra object travels unchanged into the order the adapter receives, as asserted in the
     * Unity test.
     */
    private static final String GOLD = "{\"product\":\"gold_60\",\"amount\":1,\"price\":1,\"extra\":{\"from\":\"shop\"}}";

    private BillingStandIn wechat;

    @Before
    public void registerWeChatPay() {
        // Pay method 2 is the value the JS callback reports as {"method":2} when a payment button
        // resolves to this adapter.
        wechat = new BillingStandIn(2);
        IAPManager.registAdapter(wechat);
    }

    /**
     * Opens the pay dialog once the product list has come from the server.
     */
    private Dialog awaitPayDialog(Runnable open) {
        // Each pass sends the request again and runs the main loop for 50 ms, because a request
        // made before the product list arrives shows no dialog. The dialog counts only once it
        // holds the Alipay button.
        host.await(() -> {
            open.run();
            host.run(50);
            return host.dialog() != null && host.dialog().isShowing() && host.dialog().findViewById(R.id.button_alipay) != null;
        });
        return host.dialog();
    }

    @Test
    public void payMethodChoiceReachesTheGame() {
        host.launch();
        Dialog dialog = awaitPayDialog(() -> JavaScriptProxy.showPayMethod("k", GOLD));
        assertEquals("60金币", text(dialog, R.id.description));
        assertEquals("￥6.00", text(dialog, R.id.price));
        // no Alipay adapter: the Alipay button falls back to WeChat's method
        host.click(dialog, R.id.button_alipay);
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":2}')", host.js.last());
        assertFalse(dialog.isShowing());

        // Closing the dialog answers -2. An unlisted product answers -1 at once, with no dialog,
        // and also raises a toast.
        host.click(awaitPayDialog(() -> JavaScriptProxy.showPayMethod("k", GOLD)), R.id.button_close);
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":-2}')", host.js.last());

        JavaScriptProxy.showPayMethod("k", "{\"product\":\"unlisted\"}");
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":-1}')", host.js.last());
        host.awaitToast("未查询到商品信息，稍后重试");
    }

    @Test
    public void unityPayOrdersOnServerAndReportsToListenersUntilOff() throws Exception {
        host.launch();
        UnityCallback listener = new UnityCallback();
        List<Boolean> results = listener.bools;
        UnityProxy.onPayResult(listener);

        // no user yet: the server refuses the order and the dialog stays for another try
        GTUser.OpenID = "";
        // With OpenID cleared the server refuses the order, so the test waits for the failure
        // toast and then dismisses the dialog that stays open.
        Dialog dialog = awaitPayDialog(() -> UnityProxy.requestPay(GOLD));
        host.click(dialog, R.id.button_wechat_pay);
        host.awaitToast("生成订单失败(3)");
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Logging in through JS and passing the real-name dialog gives GTUser an openid, so the
        // server now creates orders.
        JavaScriptProxy.login("QuickSDK");
        host.passRealName("周九", "110101199001011234");
        host.await(() -> host.js.has("NativeLoginCallback"));

        host.click(awaitPayDialog(() -> UnityProxy.requestPay(GOLD)), R.id.button_wechat_pay);
        // The adapter answers unpaid by default, so the first result is false. Its request is the
        // server's order JSON, whose amount of 600 matches the ￥6.00 shown counted in hundredths,
        // with the game's extra carried through.
        host.await(() -> results.size() == 1);
        assertFalse(results.get(0));
        host.awaitToast("支付未完成");
        JSONObject order = new JSONObject(wechat.requests.get(0));
        assertEquals("gold_60", order.getString("productId"));
        assertEquals(600, order.getLong("amount"));
        assertEquals("shop", order.getJSONObject("extra").getString("from"));
        assertEquals(600, IAPManager.getRecentOrderInfo().getLong("price"));

        // approveNextPayment lets exactly one payment pass, so the second result is true and the
        // flag resets afterwards.
        wechat.approveNextPayment();
        host.click(awaitPayDialog(() -> UnityProxy.requestPay(GOLD)), R.id.button_wechat_pay);
        host.await(() -> results.size() == 2);
        assertTrue(results.get(1));

        // After offPayResult the third payment still reaches the adapter. The extra 200 ms of main
        // loop gives a late result time to arrive, yet results keeps only two entries.
        UnityProxy.offPayResult(listener);
        host.click(awaitPayDialog(() -> UnityProxy.requestPay(GOLD)), R.id.button_wechat_pay);
        host.await(() -> wechat.requests.size() == 3);
        host.run(200);
        assertEquals(2, results.size());
    }

    /**
     * A Unity listener that takes itself off when its result comes.
     */
    private static UnityCallback oneShotPayListener() {
        UnityCallback listener = new UnityCallback() {
            @Override
            public void OnBoolResult(boolean result) {
                // super runs first so bools records the result before the listener takes itself
                // off from inside the callback.
                super.OnBoolResult(result);
                UnityProxy.offPayResult(this);
            }
        };
        UnityProxy.onPayResult(listener);
        return listener;
    }

    @Test
    public void payWithMethodRequestPayByChannelAndPayResultToGame() {
        UnityCallback first = oneShotPayListener();
        UnityCallback second = oneShotPayListener();
        // payWithMethod with method 2 hands the order string unchanged to the adapter registered
        // under that pay method.
        JavaScriptProxy.payWithMethod("order-1", 2);
        assertEquals("order-1", wechat.requests.get(0));
        // one adapter and no known channel: the order goes to it
        IAPManager.requestPay("order-2");
        assertEquals("order-2", wechat.requests.get(1));

        // With a second adapter (method 150) and a channel naming neither, order-3 reaches neither
        // adapter. Setting the channel to XiaoQi routes order-4 to the new adapter. The channel is
        // then set back, since stored values outlive the test.
        BillingStandIn xiaoqi = new BillingStandIn(150);
        IAPManager.registAdapter(xiaoqi);
        IAPManager.requestPay("order-3");
        assertEquals(2, wechat.requests.size());
        GTStorage.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "XiaoQi");
        IAPManager.requestPay("order-4");
        GTStorage.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "Quick");
        assertEquals("[order-4]", xiaoqi.requests.toString());
        // each one-shot listener got the first result only
        assertEquals("[false]", first.bools.toString());
        assertEquals("[false]", second.bools.toString());

        // sendPayResult hands the game onPayResult(true,0) and then emits the engine's show event,
        // in that order.
        JavaScriptProxy.sendPayResult(true, 0);
        assertEquals("[GA.IAP.onPayResult(true,0), cc.game.emit(cc.game.EVENT_SHOW)]", host.js.received.toString());
    }
}
