/*
 * Callback that reports a single integer result to the caller.
 */
package com.melvilia.mobhelper.openapi;

public interface OnUseMobCallback {
    //1 使用一键登录
    void onUseCallback(int result);
}
