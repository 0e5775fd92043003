/*
 * Static entry point for phone-number verification. init stores the key and secret, then starts a
 * CheckTask that polls until external storage works or 45 seconds pass; after that, getPhoneList
 * asks the device-code endpoint for known numbers, but only when no local history exists.
 * getPhoneNum posts device details and verification tokens, decodes the reply, records the
 * returned phone in PhoneHistory and reports through the callback. canUseMobVerify reports a
 * support flag. uploadMobData posts a chosen number together with PhoneHistory.verifyMode and then
 * resets that mode to 2. When the stored key or secret is empty, the getters fall back to manifest
 * meta-data.
 */
package com.melvilia.mobhelper.openapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.mobhelper.request.RequestTask;
import com.melvilia.mobhelper.net.ApiUrls;
import com.melvilia.mobhelper.net.HttpClient;
import com.melvilia.mobhelper.net.HttpRequest;
import com.melvilia.mobhelper.store.AppInfo;
import com.melvilia.mobhelper.store.CheckTask;
import com.melvilia.mobhelper.store.DeviceIds;
import com.melvilia.mobhelper.store.DeviceSignature;
import com.melvilia.mobhelper.store.PhoneHistory;
import com.melvilia.mobhelper.store.PrefsHelper;
import com.melvilia.mobhelper.store.ResponseParser;
import com.melvilia.mobhelper.store.StringCodec;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyMobApi {
    /**
     * Set by init. When null or empty, the getters read the value from app meta-data instead.
     */
    public static String mobAppKey;
    public static String mobAppSecret;

    public static String getMobAppKey(Context context) {
        if (!TextUtils.isEmpty(mobAppKey)) {
            return mobAppKey;
        }
        // The fallback is looked up through AppInfo.getMetaData under the key Mob-AppKey on every
        // call; it is not cached here.
        return AppInfo.getMetaData(context, "Mob-AppKey");
    }

    public static String getMobAppSecret(Context context) {
        if (!TextUtils.isEmpty(mobAppSecret)) {
            return mobAppSecret;
        }
        return AppInfo.getMetaData(context, "Mob-AppSecret");
    }

    /**
     * Passing empty strings makes both getters fall back to meta-data.
     */
    public static void init(Context context) {
        init(context, "", "");
    }

    public static void init(final Context context, String appKey, String appSecret) {
        mobAppKey = appKey;
        mobAppSecret = appSecret;


        // CheckTask builds its Handler when constructed, so init has to run on a thread that has a
        // Looper.
        CheckTask task = new CheckTask();

        // The listener fires once, either when the storage round-trip succeeds or when the
        // 45-second limit passes.
        task.listener = new CheckTask.OnCheckListener() {
            @Override
            public void onCheck() {
                getPhoneList(context);//查询手机帐号
            }
        };

        task.startTime = System.currentTimeMillis();
        // startTime must be set before this first message, since the handler measures the
        // 45-second window from it.
        task.handler.sendEmptyMessage(1);  //45秒之内检查存储

    }

    public static void setOAID(Context context, String value) {
        PrefsHelper.putString(context, "oaid", value);
    }

    /**
     * Newest first, because loadPhoneHistory reverses the stored order.
     */
    public static List<String> getHistoryPhoneList(Context context) {
        return PhoneHistory.loadPhoneHistory(context);
    }

    //手机号一键登录验证
    public static void getPhoneNum(final Context context, DyMobVerifyResult result, final OnPhoneCallback callback) {
        HttpRequest.HttpCallback httpCallback = new HttpRequest.HttpCallback() {
            @Override
            public void onResponse(String response) {
                // Responses are decoded by StringCodec before ResponseParser reads them.
                response = StringCodec.decode(response);
                if (ResponseParser.isSuccess(response)) {
                    JSONObject data = ResponseParser.getData(response);
                    // optString gives an empty string when the field is missing; such a value is
                    // still passed to onSuccess but is not saved to history.
                    String phone = data.optString("phone");

                    if (!TextUtils.isEmpty(phone)) {  //留存
                        PhoneHistory.addPhoneHistory(context, phone);
                    }

                    callback.onSuccess(phone);
                } else {
                    int code = ResponseParser.getCode(response);
                    String msg = ResponseParser.getMessage(response);
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int httpResponseCode, String error) {
                if (callback != null) {
                    callback.onFailure(httpResponseCode, error);
                }
            }
        };

        String appKey = getMobAppKey(context);

        Map<String, String> params = new HashMap<>();
        params.put("pb_app_id", appKey);
        params.put("device_ids", DeviceIds.getDeviceIds(context));
        params.put("device_code", AppInfo.getDeviceCode(context));
        params.put("device_name", Build.BRAND);
        params.put("device_model", Build.MODEL);
        params.put("device_system", "1");
        params.put("system_version", Build.VERSION.RELEASE);
        int operator = 0;

        // Maps the operator name case-insensitively: cmcc to 1, cucc to 2, ctcc to 3, and empty or
        // unknown names to 0; for example "CUCC" becomes 2.
        if (TextUtils.isEmpty(result.getOperator())) {
            operator = 0;
        } else if (result.getOperator().equalsIgnoreCase("cmcc")) {
            operator = 1;
        } else if (result.getOperator().equalsIgnoreCase("cucc")) {
            operator = 2;
        } else if (result.getOperator().equalsIgnoreCase("ctcc")) {
            operator = 3;
        }

        params.put("operator", String.valueOf(operator));
        // The key is sent twice, as pb_app_id and mob_app_key, and the raw operator name goes in
        // two fields beside the numeric code.
        params.put("mob_app_key", appKey);
        params.put("mob_md5", DeviceSignature.getMd5(context));

        params.put("mob_op_token", result.getOpToken());
        params.put("mob_operator", result.getOperator());
        params.put("mob_phone_operator", result.getOperator());
        params.put("mob_token", result.getToken());
        HttpClient.request(ApiUrls.verifyUrl, params, httpCallback);

    }

    private static void getPhoneList(Context context) {
        Log.i("json",  "getPhoneList");
        RequestTask requestTask = new RequestTask();

        // Both methods are empty; the request goes through RequestTask.PhoneListCallback, which
        // wraps this callback together with the context.
        HttpRequest.HttpCallback httpCallback = new HttpRequest.HttpCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(int httpResponseCode, String error) {
            }
        };

        // Any stored number ends the lookup, so the remote query only runs for devices without
        // local history.
        boolean hasHistory = hasMobHistory(context);

        if (hasHistory) {
            return;
        }

        String appKey = getMobAppKey(context);

        // Also stops when neither init nor meta-data supplied a key.
        if (TextUtils.isEmpty(appKey)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("pb_app_id", appKey);
        params.put("device_code", AppInfo.getDeviceCode(context));
        HttpClient.request(ApiUrls.searchDeviceCodeUrl, params, new RequestTask.PhoneListCallback(requestTask, httpCallback, context));
    }

    public static boolean hasMobHistory(Context context) {
        return PhoneHistory.hasPhoneHistory(context);
    }

    public static void canUseMobVerify(Context context, final OnUseMobCallback callback) {
        HttpRequest.HttpCallback httpCallback = new HttpRequest.HttpCallback() {
            @Override
            public void onResponse(String response) {
                // With a null callback the response is ignored entirely.
                if (callback != null) {
                    response = StringCodec.decode(response);
                    if (ResponseParser.isSuccess(response)) {
                        JSONObject data = ResponseParser.getData(response);
                        // optInt gives 0 when the field is missing, the same value sent on
                        // failure, so 0 covers both "not supported" and "query failed".
                        int result = data.optInt("mob_sec_verify");
                        callback.onUseCallback(result);
                    } else {
                        callback.onUseCallback(0);
                    }
                }
            }

            @Override
            public void onFailure(int httpResponseCode, String error) {
                if (callback != null) {
                    callback.onUseCallback(0);
                }
            }
        };

        String appKey = getMobAppKey(context);

        Map<String, String> params = new HashMap<>();
        params.put("pb_app_id", appKey);

        HttpClient.request(ApiUrls.searchVerifyUrl, params, httpCallback);
    }

    public static void uploadMobData(Context context, String mobMobile) {
        RequestTask requestTask = new RequestTask();

        String appKey = getMobAppKey(context);

        Map<String, String> params = new HashMap<>();
        params.put("pb_app_id", appKey);
        params.put("device_ids", DeviceIds.getDeviceIds(context));
        params.put("device_code", AppInfo.getDeviceCode(context));
        params.put("device_name", Build.BRAND);
        params.put("device_model", Build.MODEL);
        params.put("device_system", "1");
        params.put("system_version", Build.VERSION.RELEASE);
        // AppInfo.getOperator is turned into a string by concatenation, unlike the cmcc/cucc/ctcc
        // mapping in getPhoneNum.
        params.put("operator", AppInfo.getOperator(context) + "");
        params.put("mobile", mobMobile);
        // Reports how history last changed: 1 after addPhoneHistory, 3 after a non-empty
        // savePhoneHistory, otherwise the default 2.
        params.put("verify_mode", PhoneHistory.verifyMode + "");

        HttpClient.request(ApiUrls.uploadInfoUrl, params, new RequestTask.UploadCallback(requestTask));
        // The reset happens as soon as the request is issued, not when it answers, so the next
        // upload sends 2 unless history changes again.
        PhoneHistory.verifyMode = 2;
    }
}
