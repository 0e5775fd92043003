/*
 * Sends a form-encoded POST on a new background thread and delivers the outcome on the main thread
 * through an HttpRequest.HttpCallback. Parameters are URL-encoded as UTF-8, and the dy.api.host
 * system property can swap the target host. The body is read from the input or error stream
 * depending on the status. HTTP 200 reaches onResponse; other statuses, and exceptions thrown
 * before a status is read, go to onFailure with the body or the exception message.
 */
package com.melvilia.mobhelper.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
    /**
     * Handler on the main looper; results are posted through it so that callbacks run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    //表单POST，子线程请求，主线程回调
    public static void request(final String url, final Map<String, String> params, final HttpRequest.HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no status is received, e.g. on a connect timeout, and reaches
                // onFailure as the code.
                int code = -1;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    // A null params map throws here and ends in onFailure with code -1.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // Null values are sent as empty strings, e.g. {a=1, b=null} becomes
                        // a=1&b=.
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                    }
                    String host = System.getProperty("dy.api.host");
                    String target = TextUtils.isEmpty(host) ? url : host + url.replaceFirst("^\\w+://[^/]+", "");
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    // Connecting and reading each time out after 10 seconds.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which may be null,
                    // hence the null check in the loop.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while (in != null && (n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    conn.disconnect();
                    body = bytes.toString("UTF-8");
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text null instead of failing.
                    body = String.valueOf(e.getMessage());
                }
                // Copied into finals so the posted Runnable can capture them.
                final int responseCode = code;
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still sends the request; only the result is dropped.
                        if (callback == null) {
                            return;
                        }
                        // Any status other than 200, including other 2xx codes, is treated as
                        // failure.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            callback.onResponse(result);
                        } else {
                            callback.onFailure(responseCode, result);
                        }
                    }
                });
            }
        }).start();
    }
}
