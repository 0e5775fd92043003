/*
 * Holds a lazily created process-wide instance with a map from string keys to long values, reached
 * through getInstance.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.content.Context;

import com.melvilia.dyhelper.open.DyAdRoleInfo;

import java.util.HashMap;
import java.util.Map;

public class RuleHelper {
    public static RuleHelper instance;
    public Map<String, Long> accountRuleMap = new HashMap<>();

    public static RuleHelper getInstance() {
        // The first call creates the instance and later calls return that same one.
        if (instance == null)
            instance = new RuleHelper();
        return instance;
    }

    public void parseListWithJsonString(Context context, String ruleData) {
    }

    public boolean shouldGetAward(Context context, DyAdRoleInfo roleInfo) {
        return false;
    }
}
