/*
 * Reports analytics events to the helper's log endpoint. The HELPER_* constants name the click
 * types, and onEvent posts one of them with optional extra fields, appending the stored clip
 * parameters as the query string. Results and failures are only logged; the caller gets nothing
 * back.
 */
package com.melvilia.dyhelper.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.http.HttpCallback;
import com.melvilia.dyhelper.sdk.http.Request;
import com.melvilia.dyhelper.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class EventApi {

    /**
     * 事件埋点
     */
    public static final String HELPER_SDK_START = "HELPER_SDK_START";
    public static final String HELPER_DEVICE_RISK_POPUP = "HELPER_DEVICE_RISK_POPUP";
    public static final String HELPER_OPEN_CLICK = "HELPER_OPEN_CLICK";
    public static final String HELPER_TIPS_CLICK = "HELPER_TIPS_CLICK";
    public static final String HELPER_CLOSE_CLICK = "HELPER_CLOSE_CLICK";
    public static final String HELPER_REFRESH_CLICK = "HELPER_REFRESH_CLICK";
    public static final String HELPER_FLOAT_CLICK = "HELPER_FLOAT_CLICK";
    public static final String HELPER_BACK_APP = "HELPER_BACK_APP";
    public static final String HELPER_TASK_EXPIRE_RECOMMEND = "HELPER_TASK_EXPIRE_RECOMMEND";
    public static final String HELPER_TASK_SHIELD_RECOMMEND = "HELPER_TASK_SHIELD_RECOMMEND";
    public static final String HELPER_OTHER_PLATFORM_RECOMMEND = "HELPER_OTHER_PLATFORM_RECOMMEND";
    public static final String HELPER_INNER_RECOMMEND = "HELPER_INNER_RECOMMEND";
    public static final String HELPER_USER_AWARD = "HELPER_USER_AWARD";
    public static final String HELPER_BIND_FAIL_POPUP = "HELPER_BIND_FAIL_POPUP";
    public static final String HELPER_TASK_EXPIRE_POPUP = "HELPER_TASK_EXPIRE_POPUP";
    public static final String HELPER_TASK_SHIELD_POPUP = "HELPER_TASK_SHIELD_POPUP";
    public static final String HELPER_OTHER_PLATFORM_POPUP = "HELPER_OTHER_PLATFORM_POPUP";
    public static final String HELPER_TRY_PLAY_POPUP = "HELPER_TRY_PLAY_POPUP";
    public static final String HELPER_CUSTOMER_CLICK = "HELPER_CUSTOMER_CLICK";

    /**
     * Shortcut for events that carry no extra fields.
     */
    public static void onEvent(Context context, String clickType) {
        onEvent(context,clickType,null);
    }

    public static void onEvent(Context context, String clickType, Map<String, String> param) {
        try {
            String clipParams = OpenHelper.getInstance().getClipParams(context);
            // An event is dropped without any request while no clip parameters are stored.
            if (TextUtils.isEmpty(clipParams)) {
                return;
            }
            Map<String, String> paramsMap = new HashMap<>();
            if (param != null) {
                // Extra fields are copied first, so the click_type put afterwards wins if param
                // also holds that key. For example, param {click_type: X, level: 3} with
                // HELPER_OPEN_CLICK sends click_type=HELPER_OPEN_CLICK and level=3.
                paramsMap.putAll(param);
            }
            paramsMap.put("click_type", clickType);
            Request.post("/little_helper/log?" + clipParams, paramsMap, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.i("result =" + result);
                }

                @Override
                public void onFailure(String code, String message) {
                    LogUtils.i("code = " + code + " message = " + message);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is printed and does not
            // reach the caller.
            e.printStackTrace();
        }
    }
}
