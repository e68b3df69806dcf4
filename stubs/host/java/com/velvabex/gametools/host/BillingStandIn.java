package com.velvabex.gametools.host;

import com.velvabex.gametools.iap.IAPAdapter;
import com.velvabex.gametools.iap.IAPManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a billing service's pay adapter. Every payment answers unpaid through
 * IAPManager.onPayResult, unless a test's own call to approveNextPayment() lets the next one pass.
 */
public class BillingStandIn extends IAPAdapter {
    public final List<String> requests = new ArrayList<>();
    private boolean approveNext;

    public BillingStandIn(int payMethod) {
        PayMethod = payMethod;
    }

    public void approveNextPayment() {
        approveNext = true;
    }

    @Override
    public void requestPay(String params) {
        requests.add(params);
        boolean paid = approveNext;
        approveNext = false;
        IAPManager.onPayResult(PayMethod, paid, paid ? "" : "支付未完成");
    }
}
