/*
 * Asks the server for the red-dot count and passes data.red_num to the callback. Nothing is called
 * on a failed code or a request error, so the caller keeps its last state.
 */
package com.melvilia.gamesdk.floating;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.JSONUtils;

/**
 * 悬浮球红点：有未领取的优惠券时显示
 */
public class FloatingApi {

    public interface OnShowRedCallback {
        void onShowRedCallback(int isShowRed);
    }

    public void reqFloatingRed(final OnShowRedCallback callback) {
        new DyApi().reqFloatRed(new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                if (JSONUtils.isResponseOK(body)) {
                    // optInt gives 0 when red_num is absent.
                    callback.onShowRedCallback(JSONUtils.formatJSONObjectWithData(body).optInt("red_num"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }
}
