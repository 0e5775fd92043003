/*
 * Resolves request URLs against a settable host, which the dy.api.host system property overrides.
 */
package com.melvilia.gamesdk.c.http;

public class HttpUrl {
    private static String host = "https://api.sdk-service.example";

    public static void changeHost(String newHost) {
        host = newHost;
    }

    /**
     * 设置了 dy.api.host 时发往该地址
     */
    public static String getUrlWithHost(String path) {
        // The property wins over changeHost; path is appended directly, e.g. "/member/login".
        return System.getProperty("dy.api.host", host) + path;
    }
}
