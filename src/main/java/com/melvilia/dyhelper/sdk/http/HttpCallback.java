/*
 * Request delivers to it on the main thread: onSuccess only for status 200, onFailure otherwise.
 */
package com.melvilia.dyhelper.sdk.http;

public interface HttpCallback {
    void onSuccess(String result);

    void onFailure(String code, String message);
}
