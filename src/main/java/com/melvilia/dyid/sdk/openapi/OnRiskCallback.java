/*
 * Receives the status (1, 0, or -1 on failure) and the app risk level; DyIdApi calls it on the
 * main thread.
 */
package com.melvilia.dyid.sdk.openapi;

public interface OnRiskCallback {
    void onRiskCallback(int status, int appRiskLevel);
}
