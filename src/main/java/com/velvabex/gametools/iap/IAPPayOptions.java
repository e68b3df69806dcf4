package com.velvabex.gametools.iap;

import A.i_2;

public class IAPPayOptions {
    public String product;
    public int amount;
    public i_2 extra;
    /**
     * In fen. Overwritten from the product list before ordering.
     */
    public long price;
    public String description;
}
