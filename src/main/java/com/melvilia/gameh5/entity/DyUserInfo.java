/*
 * Holds the user details passed to the customer-service page in thirteen String fields, including
 * numeric-looking ones such as level and the totals. These are stored exactly as received, without
 * parsing. Only setters are present, and any field never set stays null.
 */
package com.melvilia.gameh5.entity;

/**
 * 客服页用到的用户信息（H5 页面通过 startQiYuKefu 传入）
 */
public class DyUserInfo {
    private String uid;
    private String username;
    private String level;
    /**
     * totalRecharge and totalPayAmount are kept as two separate fields, and neither is checked
     * against the other.
     */
    private String totalRecharge;
    private String power;
    private String roleName;
    private String vipLevel;
    private String serverName;
    private String gameName;
    /**
     * The QQ number is stored as a String, so leading zeros and formatting are kept as they are.
     */
    private String qq;
    private String totalPayAmount;
    private String mobile;
    /**
     * A free-text field, separate from the identity fields above.
     */
    private String message;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTotalRecharge(String totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
