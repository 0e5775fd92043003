/*
 * Receives a Request.post result on the main thread; Request always passes false for isOnCallback.
 */
package com.melvilia.gamesdk.c.http;

public interface RequestCallback<T> {
    void onSuccess(T data);

    void onError(Throwable ex, boolean isOnCallback);
}
