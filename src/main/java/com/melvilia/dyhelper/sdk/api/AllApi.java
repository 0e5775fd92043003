/*
 * Static wrappers for the helper's HTTP endpoints. Each method gathers identifiers from SPManager
 * or OpenHelper, places them in a parameter map or in the query string, and sends the request
 * through Request. Some methods pass a full URL and others only a path with a query string.
 * Several return silently when a stored identifier is empty, without calling the callback.
 * getConfigs alone parses its response: it writes the server settings into the shared ConfigInfo
 * before handing the raw result to the caller.
 */
package com.melvilia.dyhelper.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.entity.ConfigInfo;
import com.melvilia.dyhelper.sdk.http.HttpCallback;
import com.melvilia.dyhelper.sdk.http.Request;
import com.melvilia.dyhelper.sdk.utils.DeviceIdUtils;
import com.melvilia.dyhelper.sdk.utils.JSONUtils;
import com.melvilia.dyhelper.sdk.utils.LogUtils;
import com.melvilia.dyhelper.sdk.utils.SPManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AllApi {

    /**
     * 获取广告详情
     */
    public static void getGameInfo(Context context, String advert_id, HttpCallback httpCallback) {
        // Reads the media id stored under scheme_media_id. This differs from the getMediaId lookup
        // in getConfigs and from the media_id key that bindMember reads.
        String media_id = SPManager.getValue(context, "scheme_media_id", "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("advert_id", advert_id);
        paramsMap.put("media_id", media_id);
        // Uses postWithEncrypt rather than post, and the caller's callback receives the response
        // as is, with no status check here.
        Request.postWithEncrypt("https://api.helper-service.example/tools/advert", paramsMap, httpCallback);
    }

    /**
     * 获取全局配置
     */
    public static void getConfigs(Context context, HttpCallback httpCallback) {
        String media_id = OpenHelper.getInstance().getMediaId(context);
        final String advert_id = OpenHelper.getInstance().getTaskId(context);
        // Without both ids no request is made and httpCallback is never called, so a caller must
        // not wait on a reply.
        if (TextUtils.isEmpty(media_id)) {
            return;
        }
        if (TextUtils.isEmpty(advert_id)) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("media_id", media_id);
        paramsMap.put("advert_id", advert_id);
        Request.get("https://api.helper-service.example/index.php/tools/config", paramsMap, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.i("config = " + result);
                    // A response that is not OK goes to onFailure with its status code and message.
                    if (JSONUtils.isResponseOK(result)) {
                        // optInt gives 0 for any setting missing from the data object, so an
                        // absent key resets that ConfigInfo field to 0 rather than keeping its
                        // earlier value; currencyUnit likewise becomes an empty string.
                        JSONObject jsonObject = JSONUtils.formatJSONObjectWithData(result);
                        int game_little_helper = jsonObject.optInt("game_little_helper");
                        int game_force_popup = jsonObject.optInt("game_force_popup");
                        int scan_interval = jsonObject.optInt("scan_interval");
                        int scan_nums = jsonObject.optInt("scan_nums");
                        int passive_interval = jsonObject.optInt("passive_interval");
                        int passive_nums = jsonObject.optInt("passive_nums");
                        int cid = jsonObject.optInt("cid");
                        // The shared ConfigInfo is changed in place; isAlreadyRequest records that
                        // a successful response has been applied.
                        ConfigInfo configInfo = OpenHelper.getInstance().getConfigInfo();

                        configInfo.isAlreadyRequest = true;
                        configInfo.gameLittleHelper = game_little_helper;
                        configInfo.gameForcePopup = game_force_popup;
                        configInfo.scanInterval = scan_interval;
                        configInfo.scanNums = scan_nums;
                        configInfo.passiveInterval = passive_interval;
                        configInfo.passiveNums = passive_nums;
                        configInfo.cid = cid;

                        configInfo.currencyUnit = jsonObject.optString("currency_unit");

                        // A local lookup from mark name to account value, used only to fill
                        // ruleTypesMap below; when account_map is absent the lookup is empty and
                        // no rule types are added.
                        JSONObject account_map = jsonObject.optJSONObject("account_map");
                        Map<String, String> accountMap = new HashMap<>();
                        if (account_map != null) {
                            Iterator<String> keys = account_map.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = account_map.optString(key);
                                accountMap.put(key, value);
                            }
                            LogUtils.i("key  accountMap = " + accountMap.toString());
                        }
                        // For each rule type whose mark has a match in account_map, stores that
                        // account value under the rule type's key. For example, rule_types
                        // {"7":{"mark":"gold"}} with account_map {"gold":"coins"} puts 7 -> coins.
                        // Entries that are not objects, or whose mark has no match, are skipped.
                        // The map is not cleared here, so keys from earlier responses remain.
                        JSONObject rule_types = jsonObject.optJSONObject("rule_types");
                        if (rule_types != null) {
                            Map<String, String> ruleTypesMap = configInfo.ruleTypesMap;
                            Iterator<String> keys = rule_types.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject ruleType = rule_types.optJSONObject(key);
                                if (ruleType == null) continue;
                                String mark = ruleType.optString("mark");
                                if (accountMap.containsKey(mark)) {
                                    LogUtils.i("key = " + key + " mark = " + mark);
                                    ruleTypesMap.put(key, accountMap.get(mark));
                                }
                            }
                            LogUtils.i("key  ruleTypesMap = " + ruleTypesMap.toString());
                        }
                        // The caller's callback runs only after ConfigInfo is updated, so it can
                        // read the new values.
                        if (httpCallback != null) {
                            httpCallback.onSuccess(result);
                        }
                    } else if (httpCallback != null) {
                        httpCallback.onFailure(String.valueOf(JSONUtils.getCodeInt(result)), JSONUtils.getMessage(result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (httpCallback != null) {
                    httpCallback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 获取推荐游戏
     */
    public static void getRecommendGameList(Context context, HttpCallback httpCallback) {
        // Reads clip_Params directly from SPManager instead of calling OpenHelper.getClipParams;
        // an empty value leaves a bare index/recommends? path.
        String clipParams = SPManager.getValue(context, "clip_Params", "");
        Map<String, String> paramsMap = new HashMap<>();

        // Requests the first page of ten items, since both values are fixed.
        paramsMap.put("page", "1");
        paramsMap.put("size", "10");
        Request.get(String.format("index/recommends?%s", clipParams), paramsMap, httpCallback);
    }

    /**
     * 获取任务规则
     */
    public static void getRuleList(Context context, HttpCallback httpCallback) {
        Map<String, String> paramsMap = new HashMap<>();
        String clipParams = OpenHelper.getInstance().getClipParams(context);
        String advertId = OpenHelper.getInstance().getTaskId(context);
        LogUtils.i("clipParams = " + clipParams);
        LogUtils.i("clipParams = " + advertId);
        // Only clipParams is checked. An empty advertId still sends the request with the path
        // ending in id=, and a null one is formatted as the text null.
        if (TextUtils.isEmpty(clipParams)) {
            return;
        }
        Request.get(String.format("tasks?%s&id=%s", clipParams, advertId), paramsMap, httpCallback);
    }


    /**
     * 全局弹窗
     */
    public static void getGamePopup(Context context, HttpCallback httpCallback) {
        // Identifies the host app by its package name, with platform fixed to 2.
        String packageName = context.getApplicationInfo().packageName;
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("package_name", packageName);
        paramsMap.put("platform", "2");
        Request.post("https://api.helper-service.example/index.php/tools/game_popup", paramsMap, httpCallback);
    }

    /**
     * 获取玩点信息
     */
    public static void getPlayScopeMessage(Context context, HttpCallback httpCallback) {
        Map<String, String> paramsMap = new HashMap<>();

        String clipParams = OpenHelper.getInstance().getClipParams(context);
        LogUtils.i("clipParams = " + clipParams);
        if (TextUtils.isEmpty(clipParams)) {
            return;
        }
        // clipParams forms the whole query string, and paramsMap stays empty.
        String url = String.format("https://api.helper-service.example//tools/game_account?%s", clipParams);
        LogUtils.i("url = " + url);
        Request.get(url, paramsMap, httpCallback);
    }

    /**
     * 获取奖励信息
     */
    public static void getAward(Context context, HttpCallback httpCallback) {
        Map<String, String> paramsMap = new HashMap<>();

        String clipParams = OpenHelper.getInstance().getClipParams(context);
        final String advertId = OpenHelper.getInstance().getTaskId(context);
        LogUtils.i("clipParams = " + clipParams);
        LogUtils.i("clipParams = " + advertId);
        if (TextUtils.isEmpty(clipParams)) {
            return;
        }
        // Same guard and id handling as getRuleList, but against tasks/account.
        String url = String.format("tasks/account?%s&id=%s", clipParams, advertId);
        LogUtils.i("url = " + url);
        Request.get(url, paramsMap, httpCallback);
    }


    /**
     * 绑定成员
     */
    public static void bindMember(Context context) {
        // Unset stored values fall back to the empty defaults passed here and are still sent, so
        // the call is not skipped.
        String user_id = SPManager.getValue(context, "cp_user_uid", "");
        String media_id = SPManager.getValue(context, "media_id", "");
        String device_ids = DeviceIdUtils.getDeviceIds(context);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("user_id", user_id);
        paramsMap.put("media_id", media_id);
        paramsMap.put("device_ids", device_ids);

        // Both the result and any failure are only logged, so the caller gets no signal back.
        Request.postWithEncrypt("https://api.helper-service.example/bind_member", paramsMap, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("bind member result = " + result);
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.i("bind member message = " + message);
            }
        });
    }
}
