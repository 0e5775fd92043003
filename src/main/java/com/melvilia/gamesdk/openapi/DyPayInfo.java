/*
 * Carries one order from the game: the game's order id, the product, the price and optional coupon
 * ids, with toJsonObject building the request fields.
 */
package com.melvilia.gamesdk.openapi;

import org.json.JSONObject;

/**
 * 游戏下单的商品，amount 以分为单位
 */
public class DyPayInfo {
    private String cpOrderId;
    private String productId;
    private String productName;
    private int amount;
    /**
     * Defaults to "" so an order without coupons never holds null.
     */
    private String couponIds = "";

    public DyPayInfo(String cpOrderId, String productId, String productName, int amount) {
        this.cpOrderId = cpOrderId;
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getAmount() {
        return amount;
    }

    public String getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(String couponIds) {
        this.couponIds = couponIds;
    }

    /**
     * Holds the keys cp_order_id, product_id, product_name and amount; amount stays an int, e.g.
     * 600 for 6.00.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cp_order_id", cpOrderId);
            jsonObject.put("product_id", productId);
            jsonObject.put("product_name", productName);
            jsonObject.put("amount", amount);
        } catch (Exception e) {
            // A failed put is printed, and the object is returned with the keys written so far.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
