package com.velvabex.gametools.iap;

/**
 * A payment method, registered with IAPManager.registAdapter. PayMethod is the method id that
 * the server's order and the pay dialog use (2 WeChat, 10 Alipay, or a channel's id). The result
 * is reported through IAPManager.onPayResult.
 */
public abstract class IAPAdapter {
    public int PayMethod;

    public abstract void requestPay(String params);
}
