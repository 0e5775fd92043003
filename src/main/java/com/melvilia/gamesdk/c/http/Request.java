/*
 * Sends a form-encoded POST on a new thread for each call and posts the outcome to the main
 * thread. onSuccess receives the body of an HTTP 200 response, and any other status or failure
 * goes to onError. The URL comes from HttpUrl and the headers from HttpHeaderUtils, both read at
 * send time.
 */
package com.melvilia.gamesdk.c.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST，后台线程发送，回调回到主线程
 */
public class Request {
    /**
     * Main-looper handler, so callbacks always run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 发请求不需要 Context，这里无事可做 */
    public static void init(Context ctx) {
    }

    /**
     * Each call starts its own thread; callback may be null, in which case the result is dropped.
     */
    public static void post(final String path, final Map<String, String> params, final RequestCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host and headers are resolved on the worker, so a host or token change
                    // applies to requests sent after it.
                    final String body = send(HttpUrl.getUrlWithHost(path), params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Always passes false for isOnCallback.
                                callback.onError(e, false);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static String send(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // "&" is added only between pairs, e.g. {a=1, b="x y"} gives "a=1&b=x+y"; null values
            // become "null".
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 15 seconds, which surfaces as an exception to
        // onError.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        for (Map.Entry<String, String> header : HttpHeaderUtils.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Any status other than 200, including 201, throws an exception such as "HTTP 500" and
        // goes to onError.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at end of stream, or 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
