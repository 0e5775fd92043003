/*
 * get, post and postWithEncrypt differ only in how the encoded form travels (query string, request
 * body, or a Base64 data field) and all funnel into send. send resolves the address through toUrl,
 * reads the response body for errors as well as successes, and reports status 200 as success and
 * anything else, including -1 for an exception, as failure. No connection, cookie or retry state
 * is kept between calls.
 */
package com.melvilia.dyhelper.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 小助手的网络请求：表单参数，子线程请求，主线程回调。相对路径拼在小助手域名后；
 * 设置了系统属性 dy.api.host 时，所有请求都发往该域名（保留路径和参数）。
 */
public class Request {
    public static final String BASE_URL = "https://api.helper-service.example/";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    //发请求不需要 Context，这里无事可做
    public static void init(Context context) {
    }

    public static void get(String url, Map<String, String> params, HttpCallback callback) {
        String query = encode(params);
        // The separator depends on an existing query: "a?x=1" with {y: 2} becomes "a?x=1&y=2", "a"
        // becomes "a?y=2", and an empty map leaves the URL unchanged.
        send("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, callback);
    }

    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        send("POST", url, encode(params), callback);
    }

    //表单整体Base64后放在data字段里提交
    public static void postWithEncrypt(String url, Map<String, String> params, HttpCallback callback) {
        Map<String, String> body = new HashMap<>();
        // NO_WRAP keeps the Base64 on one line; post then URL-encodes it again, since Base64 can
        // contain +, / and =.
        body.put("data", Base64.encodeToString(encode(params).getBytes(), Base64.NO_WRAP));
        post(url, body, callback);
    }

    public static String toUrl(String url) {
        // Anything not starting with "http" counts as relative: "/tools/config" becomes BASE_URL +
        // "tools/config", with the leading slash dropped so only one slash joins them.
        if (!url.startsWith("http")) {
            url = BASE_URL + url.replaceFirst("^/", "");
        }
        String host = System.getProperty("dy.api.host");
        return TextUtils.isEmpty(host) ? url : host + url.replaceFirst("^\\w+://[^/]+/*", "/");
    }

    /**
     * Pairs follow the map's iteration order; null values become empty, so a LinkedHashMap {a:
     * null, b: "x y"} encodes as a=&b=x+y.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return form.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The null check covers getErrorStream, which can return null when an error response has
        // no body.
        while (in != null && (n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void send(final String method, final String url, final String body, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if connecting, writing or reading throws, so the callback then gets
                // code "-1" and the exception text.
                int code = -1;
                String result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(toUrl(url)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod(method);
                    // GET passes a null body, so no output stream is opened; POST always sends a
                    // body, possibly empty.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Responses of 400 and above are read from the error stream so their body
                    // still reaches onFailure.
                    result = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null".
                    result = String.valueOf(e.getMessage());
                }
                final int responseCode = code;
                final String text = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; other 2xx codes such as 201 or 204
                        // go to onFailure.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(text);
                        } else {
                            callback.onFailure(String.valueOf(responseCode), text);
                        }
                    }
                });
            }
        }).start();
    }
}
