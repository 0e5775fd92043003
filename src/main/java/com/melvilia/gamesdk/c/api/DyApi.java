/*
 * Maps each platform call to a fixed path and set of form fields and sends it through
 * Request.post. Responses reach the callback as raw strings on the main thread. Headers such as
 * app id and token are added by Request, not here.
 */
package com.melvilia.gamesdk.c.api;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.openapi.DyPayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏平台接口
 */
public class DyApi {

    /**
     * Takes keys and values in pairs; an unpaired trailing key is dropped, e.g.
     * params("a","1","b") gives {a=1}, and a repeated key keeps its last value.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public void reqLogin(String username, String password, RequestCallback<String> cb) {
        Request.post("/member/login", params("username", username, "password", password), cb);
    }

    public void reqRegister(String username, String password, RequestCallback<String> cb) {
        Request.post("/member/register", params("username", username, "password", password), cb);
    }

    public void reqQuickRegister(RequestCallback<String> cb) {
        // Sends an empty body; the request headers still identify the app and user.
        Request.post("/member/quick_register", params(), cb);
    }

    public void reqSmsCode(String phone, RequestCallback<String> cb) {
        Request.post("/member/sms_code", params("phone", phone), cb);
    }

    public void reqSmsLogin(String phone, String code, RequestCallback<String> cb) {
        Request.post("/member/sms_login", params("phone", phone, "code", code), cb);
    }

    public void reqMobPhoneLogin(String phone, RequestCallback<String> cb) {
        Request.post("/member/mob_login", params("phone", phone), cb);
    }

    public void reqRealName(String name, String idCard, RequestCallback<String> cb) {
        Request.post("/member/real_name", params("name", name, "id_card", idCard), cb);
    }

    /**
     * Sends the caller's map unchanged and with no callback, so any result or error is ignored.
     */
    public void reqUpdateRoleInfo(Map<String, String> roleMap) {
        Request.post("/member/role", roleMap, null);
    }

    public void reqPopupRecommend(RequestCallback<String> cb) {
        Request.post("/popup/recommend", params(), cb);
    }

    public void couponList(int amount, RequestCallback<String> cb) {
        Request.post("/coupon/list", params("amount", String.valueOf(amount)), cb);
    }

    public void couponCenter(RequestCallback<String> cb) {
        Request.post("/coupon/center", params(), cb);
    }

    public void couponReceive(String couponId, RequestCallback<String> cb) {
        Request.post("/coupon/receive", params("id", couponId), cb);
    }

    public void reqFloatRed(RequestCallback<String> cb) {
        Request.post("/float/red", params(), cb);
    }

    public void reqPayOrder(DyPayInfo payInfo, String payType, RequestCallback<String> cb) {
        // A null getter value becomes the text "null", because Request.send applies String.valueOf
        // to each value.
        Map<String, String> map = params("pay_type", payType, "amount", String.valueOf(payInfo.getAmount()),
                "cp_order_id", payInfo.getCpOrderId(), "product_id", payInfo.getProductId(), "product_name", payInfo.getProductName(),
                "coupon_ids", payInfo.getCouponIds());
        Request.post("/pay/order", map, cb);
    }
}
