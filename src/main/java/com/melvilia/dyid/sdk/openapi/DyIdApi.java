/*
 * Checks the app's status and device risk level, and binds a game user to the device, by sending
 * form-encoded POST requests. Each request runs on a new background thread and carries the stored
 * app id, app key and media id, the device's ANDROID_ID and an optional uid. It reads status and
 * app_risk_level from the response's "data" object. checkRisk hands those two numbers to a
 * callback on the main thread, while bindGame sends the same fields plus uid and ignores the
 * reply. Any exception along the way leaves status -1 and risk level 0.
 */
package com.melvilia.dyid.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备风控：查询应用状态和设备风险等级，把游戏用户绑定到设备。
 * 请求发往小助手域名；设置了系统属性 dy.api.host 时发往该域名（保留路径）。
 */
public class DyIdApi {
    /**
     * Default base URL; the request path is appended to it directly, so it must not end with a
     * slash.
     */
    public static final String HOST = "https://api.helper-service.example";
    /**
     * Created lazily on the first getApi call and shared after that.
     */
    private static DyIdApi api;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker thread
     * finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    /**
     * These three values are read at request time, so they must be set before a request starts in
     * order to be sent; until then they go out as empty values.
     */
    public String appId = "";
    public String appKey = "";
    public String mediaId = "";

    public static DyIdApi getApi() {
        if (api == null) {
            api = new DyIdApi();
        }
        return api;
    }

    /**
     * Keeps the application context so the singleton never holds an Activity; the context passed
     * in must not be null.
     */
    public void init(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    //返回 status（1 应用有效，0 无效，-1 请求失败）和设备风险等级
    public void checkRisk(OnRiskCallback callback) {
        // Uses the context stored by init; if init was never called, the worker's
        // NullPointerException is caught and the callback receives -1 and 0.
        post("/dyid/risk", context, null, callback);
    }

    /**
     * Uses the context passed here, not the stored one, and passes no callback, so the server's
     * answer is discarded.
     */
    public void bindGame(Context context, String uid) {
        post("/dyid/bind", context, uid, null);
    }

    private void post(final String path, final Context context, final String uid, final OnRiskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These values are reported when any step below throws.
                int status = -1;
                int riskLevel = 0;
                try {
                    // HashMap order decides the field order in the body, so that order is not
                    // fixed.
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", appId);
                    params.put("app_key", appKey);
                    params.put("media_id", mediaId);
                    params.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    // uid is null for checkRisk and is encoded below as an empty value.
                    params.put("uid", uid);
                    // Every pair ends with '&', so the body carries a trailing '&', e.g.
                    // "app_id=a&uid=&".
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.append(entry.getKey()).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8")).append('&');
                    }
                    // Read on each request, so setting the property redirects later calls; an
                    // unset or empty value falls back to HOST.
                    String host = System.getProperty("dy.api.host");
                    HttpURLConnection conn = (HttpURLConnection) new URL((TextUtils.isEmpty(host) ? HOST : host) + path).openConnection();
                    // Enabling output makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // getInputStream throws on an HTTP error status, which lands in the catch with
                    // the default values.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    // A missing "data" object throws and keeps the defaults; optInt yields 0 for a
                    // missing field.
                    JSONObject data = new JSONObject(bytes.toString("UTF-8")).getJSONObject("data");
                    status = data.optInt("status");
                    riskLevel = data.optInt("app_risk_level");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into finals so the anonymous Runnable can capture them.
                final int finalStatus = status;
                final int finalRiskLevel = riskLevel;
                // bindGame passes no callback, so nothing is posted for it.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRiskCallback(finalStatus, finalRiskLevel);
                        }
                    });
                }
            }
        }).start();
    }
}
