/*
 * Helper configuration as public mutable fields; currencyUnit defaults to an empty string, so
 * appending it to display text never adds "null".
 */
package com.melvilia.dyhelper.sdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 小助手配置（tools/config 接口返回）
 */
public class ConfigInfo {
    public boolean isAlreadyRequest;
    public int gameLittleHelper;
    public int gameForcePopup;
    public int scanInterval;
    public int scanNums;
    public int passiveInterval;
    public int passiveNums;
    public int cid;
    public String currencyUnit = "";
    //规则类型 -> 游戏账号字段
    public Map<String, String> ruleTypesMap = new HashMap<>();
}
