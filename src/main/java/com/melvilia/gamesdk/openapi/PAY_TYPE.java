/*
 * Lists the payment channels the pay callbacks report; ALIPAY is the only one.
 */
package com.melvilia.gamesdk.openapi;

public enum PAY_TYPE {
    ALIPAY
}
