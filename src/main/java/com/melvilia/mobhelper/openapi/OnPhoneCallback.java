/*
 * Reports either a phone number or a failure code with message.
 */
package com.melvilia.mobhelper.openapi;

public interface OnPhoneCallback {
    void onSuccess(String phone);

    void onFailure(int code, String msg);
}
