/*
 * Mutable bean carrying an operator name and two tokens, opToken and token, through plain getters
 * and setters with no checks or derived values.
 */
package com.melvilia.mobhelper.openapi;

public class DyMobVerifyResult {
    private String operator;
    private String opToken;
    private String token;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
