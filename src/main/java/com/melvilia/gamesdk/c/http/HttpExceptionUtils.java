/*
 * Formats a network failure message with a fixed "(-2)" prefix followed by the exception message,
 * which may read "null".
 */
package com.melvilia.gamesdk.c.http;

public class HttpExceptionUtils {

    public static String getExMessageWithCode(Throwable ex) {
        return "(-2)网络异常 " + ex.getMessage();
    }
}
