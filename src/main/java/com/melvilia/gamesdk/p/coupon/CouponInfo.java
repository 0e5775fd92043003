/*
 * Plain data holder for one coupon, filled field by field through setters; only some of its fields
 * have getters.
 */
package com.melvilia.gamesdk.p.coupon;

public class CouponInfo {
    private String couponId;
    private String name;
    /**
     * Coupon value as displayed; CLDAdp prints it after ¥ without scaling.
     */
    private double amount;
    private double balance;
    private long startTime;
    private long endTime;
    /**
     * Minimum order in whole units; CLDAdp multiplies it by 100 before comparing it with the order
     * amount in hundredths.
     */
    private double miniRecharge;
    private int overlay;
    private int split;
    private int status;
    private int restTime;
    /**
     * Read on every CLDAdp.getView, so a row's check mark always follows this flag, even after the
     * row is recycled.
     */
    private boolean select;

    public void setCouponId(String couponId) { this.couponId = couponId; }
    public String getCouponId() { return couponId; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getAmount() { return amount; }
    public void setBalance(double balance) { this.balance = balance; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setMiniRecharge(double miniRecharge) { this.miniRecharge = miniRecharge; }
    public double getMiniRecharge() { return miniRecharge; }
    public void setOverlay(int overlay) { this.overlay = overlay; }
    public int getOverlay() { return overlay; }
    public void setSplit(int split) { this.split = split; }
    public void setStatus(int status) { this.status = status; }
    public void setRestTime(int restTime) { this.restTime = restTime; }
    public void setSelect(boolean select) { this.select = select; }
    public boolean isSelect() { return select; }
}
