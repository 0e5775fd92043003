/*
 * Data holder for a game role's identity and progress. It is filled either field by field through
 * its setters or in one step from JSON text by builder, and is then passed to uploadRoleInfo.
 */
package com.melvilia.dyhelper.open;

import com.melvilia.dyhelper.sdk.utils.LogUtils;

import org.json.JSONObject;

public class DyAdRoleInfo {
    public String gameUserId;  //游戏用户ID
    public String serverId;    //区服ID
    public String serverName;    //区服名称
    public String roleId;  //用户角色ID
    public String roleName;    //用户角色名称
    public int roleLevel;  //用户角色等级
    public long power;  //战力
    public int turn;
    /**
     * builder never reads this field, so it stays 0 unless setVipLevel is called.
     */
    public int vipLevel;   //VIP等级


    /**
     * Copies eight fields from jsonString using the opt getters, so a missing key gives an empty
     * string for text and 0 for numbers instead of failing. For example, {"roleLevel":5} yields
     * roleLevel 5, power 0 and an empty serverId. A numeric string such as "5" is also converted
     * by optInt. Text that is not valid JSON ends in the catch below.
     */
    public static DyAdRoleInfo builder(String jsonString){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            DyAdRoleInfo roleInfo = new DyAdRoleInfo();
            roleInfo.setGameUserId(jsonObject.optString("gameUserId"));
            roleInfo.setServerId(jsonObject.optString("serverId"));
            roleInfo.setServerName(jsonObject.optString("serverName"));
            roleInfo.setRoleId(jsonObject.optString("roleId"));
            roleInfo.setRoleName(jsonObject.optString("roleName"));
            roleInfo.setRoleLevel(jsonObject.optInt("roleLevel"));
            roleInfo.setPower(jsonObject.optLong("power"));
            roleInfo.setTurn(jsonObject.optInt("turn"));
            return roleInfo;
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.i("JSON 解析失败" + e.getMessage());
            return null;
        }
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
