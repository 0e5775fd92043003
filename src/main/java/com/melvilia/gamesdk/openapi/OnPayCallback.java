package com.melvilia.gamesdk.openapi;

/**
 * Receives a payment outcome as a PAY_TYPE value plus a result string.
 */
public interface OnPayCallback {
    void onPayCallback(PAY_TYPE payType, String result);
}
