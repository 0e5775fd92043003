/*
 * Plain holder for the role data a game passes to IDyApi.uploadRoleInfo. Text fields are Strings,
 * and numeric fields are boxed Integer or Long so that null can mean the game never set them;
 * primitives would default to 0 instead. extraMap starts empty and has no setter, so extra
 * key-value pairs are added by putting them into the map that getExtraMap returns.
 */
package com.melvilia.gamesdk.openapi;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏上报的角色信息；数值项可为空
 */
public class DyRoleInfo {
    private String type;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    /**
     * Boxed, so code that unboxes these must check for null first.
     */
    private Integer professionId;
    private String profession;
    private String gender;
    private Integer roleLevel;
    /**
     * Long rather than Integer, so power values beyond the int range fit.
     */
    private Long power;
    private Integer vip;
    private Integer balanceId;
    private String balanceName;
    private Integer balanceNum;
    private Integer turn;
    private String dyUserId;
    /**
     * Never null, since it is created here and has no setter.
     */
    private Map<String, String> extraMap = new HashMap<>();

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }

    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }

    public Integer getProfessionId() { return professionId; }
    public void setProfessionId(Integer professionId) { this.professionId = professionId; }

    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }

    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public Integer getRoleLevel() { return roleLevel; }
    public void setRoleLevel(Integer roleLevel) { this.roleLevel = roleLevel; }

    public Long getPower() { return power; }
    public void setPower(Long power) { this.power = power; }

    public Integer getVip() { return vip; }
    public void setVip(Integer vip) { this.vip = vip; }

    public Integer getBalanceId() { return balanceId; }
    public void setBalanceId(Integer balanceId) { this.balanceId = balanceId; }

    public String getBalanceName() { return balanceName; }
    public void setBalanceName(String balanceName) { this.balanceName = balanceName; }

    public Integer getBalanceNum() { return balanceNum; }
    public void setBalanceNum(Integer balanceNum) { this.balanceNum = balanceNum; }

    public Integer getTurn() { return turn; }
    public void setTurn(Integer turn) { this.turn = turn; }

    public String getDyUserId() { return dyUserId; }
    public void setDyUserId(String dyUserId) { this.dyUserId = dyUserId; }

    /**
     * Returns this same map rather than a copy, so changes to it change the role info.
     */
    public Map<String, String> getExtraMap() { return extraMap; }
}
