/*
 * Gson target for the purchase options JSON. Its price is overwritten with the catalog price
 * before an order is placed.
 */
package com.velvabex.gametools.iap;

import com.google.gson.JsonElement;

public class IAPPayOptions {
    public String product;
    public int amount;
    public JsonElement extra;
    public long price;
    public String description;
}
