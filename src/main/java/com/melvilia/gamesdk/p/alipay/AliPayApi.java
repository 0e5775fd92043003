/*
 * Runs an Alipay payment on a newly started background thread and reports the outcome through the
 * caller's callback on the UI thread. The order string is handed unchanged to the Alipay SDK's
 * `PayTask`. The returned status map is turned into a JSON string with `code`, `message` and
 * `data` fields, where `data` is the `DyPayInfo` passed in. That JSON string is delivered with
 * `PAY_TYPE.ALIPAY`. The single instance is created lazily and holds no other state.
 */
package com.melvilia.gamesdk.p.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.Map;

import org.json.JSONObject;

public class AliPayApi {

    private static AliPayApi instance;

    private AliPayApi() {

    }

    public static AliPayApi getInstance() {
        if (instance == null) {
            instance = new AliPayApi();
        }
        return instance;
    }

    /**
     * Returns at once; the result arrives later through the callback, and only if `activity` is
     * still able to run the posted UI task.
     */
    public void pay(final Activity activity, final DyPayInfo dyPayInfo, final String jsonString, final OnPayCallback callback) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // `payV2` blocks until the user leaves the Alipay cashier, which is why this runs
                // on its own thread and not on the main thread.
                Map<String,String> result = alipay.payV2(jsonString, true);

                // The toast and the callback run on the activity's UI thread, so callers may
                // update views directly inside `onPayCallback`.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the result is dropped entirely, so no toast is
                        // shown either.
                        if (callback != null) {
                            try {
                                PayResult payResult = new PayResult(result);
                                JSONObject jsonObject = new JSONObject();
                                if ("9000".equals(payResult.getResultStatus())) {
                                    // 支付成功
                                    jsonObject.put("code", "0");
                                    jsonObject.put("message", "支付成功");
                                    jsonObject.put("data", dyPayInfo.toJsonObject());
                                    ToastUtils.showShort("支付成功");
                                } else {
                                    // Any status other than "9000" is passed through as the code,
                                    // and the message joins memo and result with no separator.
                                    jsonObject.put("code", payResult.getResultStatus());
                                    jsonObject.put("message", payResult.getMemo() + payResult.getResult());
                                    jsonObject.put("data", dyPayInfo.toJsonObject());
                                    ToastUtils.showShort(JSONUtils.getMessageWithCode(jsonObject.toString()));
                                }
                                callback.onPayCallback(PAY_TYPE.ALIPAY, jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
