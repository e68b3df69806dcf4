package com.velvabex.gametools.iap;

/**
 * One entry of the server's product list.
 */
public class IAPProductInfomation {
    public String productId;
    public String productName;
    /**
     * In fen.
     */
    public long price;
}
