/*
 * Process-wide helper that takes launch parameters from a link copied to the clipboard, fetches
 * server configuration and reward rules, shows a floating helper view and asks the server for
 * awards. onCreate starts the flow. After two seconds checkLaunchParams reads the clipboard,
 * stores any parameters in preferences, and then either fetches config (followed by the rule list)
 * or shows the floating view. It also requests the first award, with dialogs. Role and progress
 * reports from the game are compared against rule thresholds kept in preferences, and a match
 * sends an award request. A main-looper handler runs float-view creation, banner hiding and
 * delayed or immediate award requests, while lifecycle callbacks re-run the launch check on each
 * resume and add up play time. init must run first because every later step uses the stored
 * context.
 */
package com.melvilia.dyhelper.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.dyhelper.open.DyAdRoleInfo;
import com.melvilia.dyhelper.open.IDyAdHelper;
import com.melvilia.dyhelper.sdk.api.AllApi;
import com.melvilia.dyhelper.sdk.api.EventApi;
import com.melvilia.dyhelper.sdk.entity.ConfigInfo;
import com.melvilia.dyhelper.sdk.http.HttpCallback;
import com.melvilia.dyhelper.sdk.http.Request;
import com.melvilia.dyhelper.sdk.http.xutils.image.ImageOptions;
import com.melvilia.dyhelper.sdk.http.xutils.x;
import com.melvilia.dyhelper.sdk.ui.AwardHelper;
import com.melvilia.dyhelper.sdk.ui.BindFailDialog;
import com.melvilia.dyhelper.sdk.ui.FloatPanelDialog;
import com.melvilia.dyhelper.sdk.ui.FriendlyDialog;
import com.melvilia.dyhelper.sdk.ui.RiskDialog;
import com.melvilia.dyhelper.sdk.ui.ScopeDialog;
import com.melvilia.dyhelper.sdk.utils.DensityUtil;
import com.melvilia.dyhelper.sdk.utils.FormatUtils;
import com.melvilia.dyhelper.sdk.utils.JSONUtils;
import com.melvilia.dyhelper.sdk.utils.LogUtils;
import com.melvilia.dyhelper.sdk.utils.RS;
import com.melvilia.dyhelper.sdk.utils.SPManager;
import com.melvilia.dyhelper.sdk.view.floatwindow.FloatWindow;
import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.dyid.sdk.openapi.OnRiskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is held in public instance fields that the handler, the lifecycle callbacks and the
 * network callbacks all read and write, so they act on one shared object obtained through
 * getInstance.
 */
public class OpenHelper implements IDyAdHelper {
    /**
     * Application context set by init. Preferences, resource lookups and inflation of the floating
     * view all use it, so calling onCreate or updateInfo before init leaves it null.
     */
    public Context context;
    /**
     * Last activity passed to onCreate. The handler, dialogs and the no-argument getAward use it,
     * and the handler drops every message while it is null or finishing.
     */
    public Activity activity;
    /**
     * award_count from the last successful award reply. Only a positive value changes the red
     * icon, shows the banner and persists the level or power threshold.
     */
    public int awardCount;
    /**
     * Minus one means the server popup flag has not been cached yet. Once a successful reply
     * stores it, shouldShowDialog hands the stored value to callers without another request, and
     * callers act only when it is 1.
     */
    public int gameForcePopup = -1;
    public View awardsView;
    public TextView awardsDescTv;
    public ImageView awardsCloseIv;
    /**
     * Created lazily by the first getInstance call.
     */
    public static OpenHelper instance;
    /**
     * Set when the floating view is first inflated. The show message builds the view only while
     * this is null, so the float view is built at most once while the field stays set.
     */
    public ImageView redIv;
    public String dyIdAppId;
    public String dyIdAppKey;
    /**
     * Makes sure the popup flag request for the empty-clipboard, no-saved-parameters case is sent
     * at most once per instance.
     */
    public boolean isShowWhenParamsEmpty = false;
    /**
     * Guards against registering a second set of lifecycle callbacks when onCreate runs again.
     */
    public boolean isLifecycleRegistered = false;
    /**
     * Server settings read here: isAlreadyRequest, gameLittleHelper, scanInterval and scanNums,
     * passiveNums and passiveInterval, ruleTypesMap and currencyUnit.
     */
    public ConfigInfo configInfo = new ConfigInfo();
    /**
     * Filled and emptied by the lifecycle callbacks. exitApp finishes every activity in it.
     */
    public List<Activity> activityList = new ArrayList<>();
    /**
     * Kept so a later config reply can refresh the currency unit of a friendly dialog that is
     * still showing.
     */
    public FriendlyDialog friendlyDialog;
    /**
     * Message codes: 1 builds the floating view and 4 hides the award banner. updateInfo also
     * sends the raw codes 2 (delayed award) and 3 (immediate award).
     */
    public static final int MSG_WHAT_SHOW_FLOAT_BALL = 1;
    public static final int MSG_WHAT_HIDE_AWARD_VIEW = 4;
    /**
     * Text of a JSON array of rule groups, each holding a rule_list of objects with key and value.
     * It stays null until getRuleList succeeds, and uploadRoleInfo does nothing while it is empty.
     */
    public String rulesJsonString;
    //游戏的
    public String cplRoleId;
    /**
     * Role id reported by the game. When both this and cplRoleId are non-empty and differ, the
     * scope message is requested.
     */
    public String gameRoleId;
    public String serverName;
    public String roleName;
    /**
     * Threshold matched by uploadRoleInfo. The award reply stores it under the level or power
     * preference key once the award count is positive.
     */
    public long currentValue;
    /**
     * Amount text from the last award, inserted into the banner.
     */
    public String awardAmountDesc;
    /**
     * Overwritten by every award reply, whether OK or not, and shown by ScopeDialog for codes 421
     * and 435.
     */
    public String description;

    /**
     * Returns the single shared helper, creating it the first time.
     */
    public static OpenHelper getInstance() {
        if (instance == null) {
            instance = new OpenHelper();
        }
        return instance;
    }

    @Override
    public void init(Application context) {
        // Keeps only the application context so the helper does not hold the Application argument
        // itself.
        this.context = context.getApplicationContext();
        Request.init(context);
    }

    @Override
    public void init(Application context, String appId, String appKey) {
        // Runs the basic init first so context and Request are ready before the id SDK is set up.
        // A non-empty dyIdAppId is what later enables the risk check in onCreate.
        init(context);
        dyIdAppId = appId;
        dyIdAppKey = appKey;
        DyIdApi.getApi().init(context, dyIdAppId, dyIdAppKey);
    }

    @Override
    public void setGameUserId(String uid) {
        // Stored under the same key that checkLaunchParams later overwrites with the user_id taken
        // from a launch link.
        SPManager.putValue(context, "cp_user_uid", uid);
    }

    @Override
    public void onCreate(final Activity activity) {
        this.activity = activity;
        // Re-arms the one-shot award request with dialog, which checkLaunchParams consumes after
        // its delay.
        isGetAwardFirst = true;

        // The risk check runs only after the three-argument init supplied an app id, and its
        // result is only logged.
        if (!TextUtils.isEmpty(dyIdAppId)) {
            DyIdApi.getApi().checkRisk(new OnRiskCallback() {
                @Override
                public void onRiskCallback(int status, int appRiskLevel) {
                    LogUtils.i("status = " + status);
                }
            });
        }

        // Removes yesterday's passive and scan counters. updateInfo keys its counter by today's
        // date, so each day starts counting from zero.
        try {
            String passiveKey = "passive_" + FormatUtils.getYesterdayDate();
            SPManager.removeKey(context, passiveKey);

            String scanKey = "scan_" + FormatUtils.getYesterdayDate();
            SPManager.removeKey(context, scanKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The launch check does its work two seconds later on the main handler, not here.
        checkLaunchParams(activity);

        // Registration is delayed by half a second. An activity created before registration never
        // gets onActivityCreated, so it is not added to activityList.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.getApplication() != null) {
                    registerActivityLifecycleCallbacks(activity.getApplication());
                }
            }
        }, 500L);


        EventApi.onEvent(activity, EventApi.HELPER_SDK_START);
        //开启计时，统计游戏时长
        uploadUseTime(activity, 0L, true);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The activity argument is ignored, and the float view is torn down whichever activity is
        // destroyed.
        destroyFloatBall();
    }

    /**
     * Finishes only the activities the lifecycle callbacks recorded, then ends the process. An
     * exception anywhere skips the exit.
     */
    public void exitApp() {
        try {
            // 关闭所有Activity
            for (Activity activity : activityList) {
                activity.finish();
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //做一些必要的操作，比如，获取唤起的参数
    private void checkLaunchParams(final Activity activity) {
        // Runs two seconds after the call. For clipboard text whose query is
        // media_id=7&task_id=9&packageName=<this app id>, mediaId becomes 7 and taskId becomes 9,
        // and the query string is saved as clip_Params.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String content = "";
                String mediaId = "";
                String taskId = "";
                String packageName = "";
                String cpUserUid = "";
                try {
                    content = getParamsFromClipboard(activity);
                    LogUtils.i("content = " + content);
                    // With an empty clipboard and nothing saved earlier, the popup flag is fetched
                    // once. The callback ignores the result, so the only effect is caching
                    // gameForcePopup for later dialogs.
                    if (TextUtils.isEmpty(content)) {
                        String clipParams = SPManager.getValue(activity, "clip_Params");
                        if (!isShowWhenParamsEmpty && TextUtils.isEmpty(clipParams)) {
                            isShowWhenParamsEmpty = true;
                            shouldShowDialog(activity, new OnShouldSupport() {

                                @Override
                                public void onShouldSupport(int type) {

                                }
                            });
                        }
                    } else {
                        // Uri.getQueryParameter throws for opaque URIs. The catch then leaves
                        // mediaId empty, and the second block takes the branch that does not read
                        // a link.
                        Uri url = Uri.parse(content);

                        mediaId = url.getQueryParameter("media_id");
                        taskId = url.getQueryParameter("task_id");
                        packageName = url.getQueryParameter("packageName");
                        cpUserUid = url.getQueryParameter("user_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only text that has a media_id and a question mark counts as a launch link.
                    // Anything else falls to the plain config branch.
                    if (!TextUtils.isEmpty(mediaId) && content.contains("?")) {
                        // Clears the clipboard first so the next resume does not read the same
                        // link again.
                        setClipEmpty(activity);
                        String applicationId = activity.getApplicationInfo().packageName;
                        // The link is accepted when its packageName equals this app's package, or
                        // when parameters were saved earlier. Otherwise, if the popup flag is 1, a
                        // bind-failure dialog is shown.
                        String clipParams = SPManager.getValue(activity, "clip_Params");
                        //包名不一致且本地没有保存过参数时，弹窗提示绑定失败
                        if (applicationId.equals(packageName) || !TextUtils.isEmpty(clipParams)) {
                            // Takes the text between the first and second question mark. For
                            // a?media_id=7&task_id=9 this stores media_id=7&task_id=9.
                            String params = content.split("\\?")[1];
                            // The old task id is read before it is overwritten, so a link for a
                            // different task forces config to be fetched again.
                            String oldTaskId = SPManager.getValue(activity, "task_id");
                            SPManager.putValue(activity, "clip_Params", params);
                            SPManager.putValue(activity, "task_id", taskId);
                            SPManager.putValue(activity, "media_id", mediaId);
                            SPManager.putValue(activity, "cp_user_uid", cpUserUid);
                            // Config is fetched on the first link or after a task change. The same
                            // task with config already requested only shows the float view again.
                            if (!configInfo.isAlreadyRequest) {
                                getConfigFromServer(activity);
                            } else {
                                if (!oldTaskId.equals(taskId)) {
                                    getConfigFromServer(activity);
                                } else {
                                    if (configInfo.gameLittleHelper == 1) {
                                        showFloatBall(activity);
                                    }
                                }
                            }
                        } else {
                            shouldShowDialog(activity, new OnShouldSupport() {

                                @Override
                                public void onShouldSupport(int type) {
                                    if (type == 1) {
                                        BindFailDialog.show(activity, "绑定失败", "游戏和方案不匹配");
                                    }
                                }
                            });
                        }
                    } else {
                        // Without a usable link, config is fetched once per process state, and
                        // later passes only re-show the float view when the helper flag is on.
                        if (!configInfo.isAlreadyRequest) {
                            getConfigFromServer(activity);
                        } else {
                            if (configInfo.gameLittleHelper == 1) {
                                showFloatBall(activity);
                            }
                        }
                    }
                    // onCreate sets this flag, so only the first check after each onCreate asks
                    // for an award with dialogs. Checks run from onResume do not ask.
                    if(isGetAwardFirst){
                        isGetAwardFirst = false;
                        getAward(activity,true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 2000L);
    }

    /**
     * 关闭小助手
     */
    private void hideFloatBall() {
        // Hides the float view but keeps it, unlike destroyFloatBall.
        try {
            if (FloatWindow.get() != null) {
                FloatWindow.get().hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁小助手
     */
    private void destroyFloatBall() {
        try {
            LogUtils.i("destroyFloatBall");
            // When no float window exists yet, the pending show message is removed so the view is
            // not built after teardown.
            if (FloatWindow.get() != null) {
                FloatWindow.destroy();
            } else {
                handler.removeMessages(MSG_WHAT_SHOW_FLOAT_BALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示小助手
     *
     * @param activity
     */
    private void showFloatBall(Activity activity) {
        // Goes through the handler so the view is built on the main looper, and only if the
        // current activity is still alive.
        handler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_FLOAT_BALL, 1L);
    }

    /**
     * 从服务端获取配置信息
     */
    private void getConfigFromServer(final Activity activity) {
        // A failed config request does nothing. The rule list is fetched only inside the config
        // success path, so the rule checks have nothing to match until both requests succeed.
        AllApi.getConfigs(activity, new HttpCallback() {
            @Override
            public void onFailure(String code, String message) {
            }

            @Override
            public void onSuccess(String result) {
                if (configInfo.gameLittleHelper == 1) {
                    showFloatBall(activity);
                }
                if (configInfo.scanInterval > 0) {
                    // A positive scanInterval starts the award schedule with the interval and
                    // count taken from config.
                    AwardHelper.getInstance().startSchedule(activity.getApplicationContext(), configInfo.scanInterval, configInfo.scanNums);
                }

                LogUtils.i("result = " + result);

                // Refreshes the currency unit in a friendly dialog opened before config arrived.
                if (friendlyDialog != null && friendlyDialog.isShowing()) {
                    friendlyDialog.setCurrencyUnit();
                }
                //拉规则
                AllApi.getRuleList(activity, new HttpCallback() {
                    @Override
                    public void onFailure(String code, String message) {


                    }

                    @Override
                    public void onSuccess(String result) {
                        // Only an OK reply replaces the rules, so a failed or rejected fetch keeps
                        // whatever was stored before.
                        if (JSONUtils.isResponseOK(result)) {
                            JSONObject json = JSONUtils.formatJSONObjectWithData(result);
                            rulesJsonString = json.optString("rules");
                        }
                    }
                });


            }
        });
    }

    private void registerActivityLifecycleCallbacks(Application application) {
        // 游戏 Activity 重建时会再次 onCreate，回调只注册一次
        if (isLifecycleRegistered) {
            return;
        }
        isLifecycleRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // One start time is shared by all activities. It is set on resume and read on pause,
            // and it stays zero until the first resume after registration, so no period is counted
            // before then.
            public long startTime = 0L;

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    // Activities whose class name contains MiddleActivity neither re-run the
                    // launch check nor count toward play time.
                    if (activity.getClass().getName().contains("MiddleActivity")) {
                        return;
                    }
                    // Every resume re-checks the clipboard, so a link copied while the app was in
                    // the background is picked up two seconds after the user returns.
                    checkLaunchParams(activity);

                    startTime = System.currentTimeMillis();
                    // A zero period here only flushes a stored total that has already reached 90
                    // seconds.
                    uploadUseTime(activity, 0L, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    if (activity.getClass().getName().contains("MiddleActivity")) {
                        return;
                    }
                    if (startTime > 0L) {
                        // Milliseconds are converted to whole seconds. A resume at 10000 ms and a
                        // pause at 55500 ms adds 45 seconds.
                        long period = (System.currentTimeMillis() - startTime) / 1000L;
                        uploadUseTime(activity, period, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Keeps activityList limited to live activities, so exitApp does not finish
                // destroyed ones.
                activityList.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Records each activity created after registration for exitApp.
                activityList.add(activity);
            }
        });
    }

    /**
     * Calls the callback with the popup flag. A cached value is delivered at once. A network
     * failure delivers 0 without caching, so the next call asks again. A non-OK reply never calls
     * back.
     */
    private void shouldShowDialog(final Context context, final OnShouldSupport onShouldSupport) {
        //游戏已经获取过强制弹窗
        if (gameForcePopup >= 0) {
            if (onShouldSupport != null) {
                onShouldSupport.onShouldSupport(gameForcePopup);
            }
            return;
        }
        AllApi.getGamePopup(context, new HttpCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (onShouldSupport != null) {
                    onShouldSupport.onShouldSupport(0);
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.i("result = " + result);
                if (JSONUtils.isResponseOK(result)) {
                    JSONObject json = JSONUtils.formatJSONObjectWithData(result);

                    // A missing field reads as 0, and that 0 is cached, so no dialogs are shown
                    // for the rest of the process.
                    gameForcePopup = json.optInt("game_force_popup");
                    if (onShouldSupport != null) {
                        onShouldSupport.onShouldSupport(gameForcePopup);
                    }
                }
            }
        });
    }

    /**
     * 获取剪贴板中的内容
     *
     * @param activity
     * @return
     */
    private String getParamsFromClipboard(Activity activity) {
        // Returns the text of the first clip item, or an empty string on any gap. A non-text item
        // makes getText return null, and the catch also yields an empty string.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                return "";
            }

            ClipData clipData = clipboardManager.getPrimaryClip();

            if (clipData == null || clipData.getItemCount() <= 0) {
                return "";
            }

            LogUtils.i("getItemCount = " + clipData.getItemCount());
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return "";
            }

            String content = item.getText().toString();

            return TextUtils.isEmpty(content) ? "" : content;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 重置剪贴板，清空剪贴板的内容
     */
    public void setClipEmpty(Context mContext) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // Replaces the primary clip with empty plain text, so later reads return an empty
                // string and take the empty-clipboard path.
                ClipData clipData = ClipData.newPlainText("Label", "");
                clipboardManager.setPrimaryClip(clipData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取clip参数
     *
     * @param context
     * @return
     */
    public String getClipParams(Context context) {
        // Reads the parameters checkLaunchParams stored from the last accepted link.
        return SPManager.getValue(context, "clip_Params");
    }

    public String getTaskId(Context context) {
        return SPManager.getValue(context, "task_id");
    }

    public String getMediaId(Context context) {
        return SPManager.getValue(context, "media_id");
    }


    /**
     * Returns the live config object, so changes made through it affect this helper.
     */
    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * Receives the popup flag, or 0 when the flag request failed. Callers treat only 1 as
     * permission to show a dialog.
     */
    public interface OnShouldSupport {
        void onShouldSupport(int type);
    }


    /**
     * Armed by onCreate and consumed by the first delayed launch check.
     */
    public boolean isGetAwardFirst = false;

    @Override
    public void getAward() {

        try {
            // Uses the last activity from onCreate and never shows dialogs.
            getAward(activity,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last passive award request. updateInfo compares it with passiveInterval, and
     * handler message 2 updates it.
     */
    public long lastUpdateTime = 0;


    /**
     * 领取奖励，并记录返回的账号信息
     *
     * @param isShowDialog 是否弹窗
     */
    private void getAward(final Context context, final boolean isShowDialog) {

        // Sends the award request. On success it records the award and role info, then optionally
        // shows a dialog chosen by the reply code.
        AllApi.getAward(context, new HttpCallback() {
            @Override
            public void onFailure(String code, String message) {
                LogUtils.i(String.format("code = %s message = %s", code, message));
            }

            @Override
            public void onSuccess(final String result) {
                LogUtils.i("account = " + result);
                try {
                    final int code = JSONUtils.getCodeInt(result);
                    final String message = JSONUtils.getMessage(result);
                    LogUtils.i("message = " + result);
                    JSONObject data = JSONUtils.formatJSONObjectWithData(result);
                    description = data.optString("description");
                    if (JSONUtils.isResponseOK(result)) {

                        // this_award carries the amount for the event, the count and the display
                        // text used by the banner.
                        JSONObject thisAward = data.optJSONObject("this_award");
                        String awardAmount = thisAward.optString("award_amount");
                        awardCount = thisAward.optInt("award_count");
                        awardAmountDesc = thisAward.optString("award_amount_desc");
                        if (awardCount > 0) {
                            HashMap<String, String> awardParams = new HashMap<>();
                            awardParams.put("award_amount", awardAmount);
                            EventApi.onEvent(context, EventApi.HELPER_USER_AWARD, awardParams);

                            // The level or power threshold chosen by uploadRoleInfo is saved only
                            // once the server grants a positive count. currentKey is then reset so
                            // a later award from another path does not save it again.
                            if(currentKey == 300){
                                SPManager.putValueLong(context, "already_cpl_level", currentValue);
                                currentKey = 0;
                            }else if(currentKey == 301){
                                SPManager.putValueLong(context, "already_cpl_power", currentValue);
                                currentKey = 0;
                            }
                        }


                        // The server's role identity is used for the mismatch check against the
                        // game's role id.
                        JSONObject roleInfoRaw = data.optJSONObject("account_info_raw");
                        if (roleInfoRaw != null) {
                            cplRoleId = roleInfoRaw.optString("role_id");
                            serverName = roleInfoRaw.optString("server_name");
                            roleName = roleInfoRaw.optString("role_name");
                        }

                        // Both calls act only when the count is positive and the float view
                        // exists.
                        changeRedIvGetAward(context, awardCount);
                        showAwardsWithAnimator(context, awardCount);
                    }

                    // Dialogs are chosen by reply code even for non-OK replies, and only when the
                    // popup flag is 1.
                    if (isShowDialog) {
                        shouldShowDialog(context, new OnShouldSupport() {
                            @Override
                            public void onShouldSupport(int type) {
                                if (type == 1) {
                                    // Codes 421 and 435 show the scope text, the four risk codes
                                    // show the risk dialog, and any other code above 500 shows the
                                    // friendly dialog. For example, 527 opens FriendlyDialog.
                                    if (code == 421 || code == 435) {
                                        if (!TextUtils.isEmpty(description)) {
                                            ScopeDialog.show(activity, description);
                                        }
                                    } else if (code == 522 || code == 525 || code == 526 || code == 528) {
                                        RiskDialog.show(activity, message);
                                    } else if (code > 500) {
                                        friendlyDialog = FriendlyDialog.show(activity, message, code);
                                    }
                                }
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 300 for level or 301 for power, set by uploadRoleInfo and cleared after a positive award.
     */
    public int currentKey;//最新提交过账号信息的

    /**
     * 获取范围和游戏号
     */
    private void getPlayScopeText() {
        // Asks the server for the scope message and shows it only when the string status_code
        // equals "500".
        AllApi.getPlayScopeMessage(activity, new HttpCallback() {
            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onSuccess(String result) {
                JSONObject json = JSONUtils.formatJSONObject(result);
                String code = json.optString("status_code");

                if ("500".equals(code)) {
                    String message = json.optString("message");
                    ScopeDialog.show(activity, message);
                }
            }
        });
    }


    @Override
    public void updateInfo(Map<String, Double> value) {
        // Returns early without a map or without a rule-type mapping.
        if (value == null) {
            return;
        }
        if (configInfo.ruleTypesMap == null) {
            return;
        }
        try {
            boolean canGetAward = false;
            for (String gameKey : value.keySet()) {
                for (String serviceKey : configInfo.ruleTypesMap.keySet()) {
                    String gameAccount = configInfo.ruleTypesMap.get(serviceKey);
                    LogUtils.i("upload role gameKey = " + gameKey);
                    LogUtils.i("upload cpl gameAccount = " + gameAccount);
                    // A rule type applies when its mapped account text contains the game key. For
                    // example, the map {level: 52} against a mapping from 300 to text containing
                    // level checks rules with key 300.
                    if (gameAccount.contains(gameKey)) {
                        //gameValue是本次更新的游戏值
                        double gameValue = value.get(gameKey);
                        // The rule list is parsed again for every matching pair of game key and
                        // rule type.
                        JSONArray totalRulesJsonArray = new JSONArray(rulesJsonString);
                        for (int i = 0; i < totalRulesJsonArray.length(); i++) {
                            JSONObject ruleGroup = totalRulesJsonArray.optJSONObject(i);
                            JSONArray ruleList = ruleGroup.optJSONArray("rule_list");
                            if (ruleList != null) {
                                for (int j = 0; j < ruleList.length(); j++) {
                                    JSONObject ruleObject = ruleList.optJSONObject(j);
                                    if (ruleObject != null) {
                                        String ruleKey = ruleObject.optString("key");
                                        long ruleValue = ruleObject.optLong("value");
                                        LogUtils.i("upload role key = " + ruleKey);
                                        LogUtils.i("upload cpl value = " + ruleValue);
                                        // The stored threshold is read and written as a long under
                                        // the same key.
                                        long alreadyValue = SPManager.getValueLong(context, ruleKey, 0L);
                                        // A rule qualifies when the game value reaches it and it
                                        // is above the threshold already stored under the same
                                        // key. With rule 50, value 52 and nothing stored, 50 is
                                        // saved and an award is requested. A later value of 55
                                        // does not qualify against that rule again.
                                        if (serviceKey.equals(ruleKey)) {
                                            if (gameValue >= ruleValue) {
                                                if (ruleValue > alreadyValue) {
                                                    SPManager.putValueLong(context, ruleKey, ruleValue);
                                                    LogUtils.i("you can get awards now = " + ruleValue);
                                                    canGetAward = true;
                                                    // The break leaves only the current rule_list, so
                                                    // other groups and keys are still scanned and can
                                                    // raise their own stored thresholds in the same
                                                    // call.
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // One award request is sent however many rules matched.
            if (canGetAward) {
                getAward(context, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadRoleInfo(String accountInfo) {
        // Builds the role info from the account string and uses the structured overload.
        uploadRoleInfo(DyAdRoleInfo.builder(accountInfo));
    }

    /**
     * 通过CPL提交玩家账号信息
     *
     * @param roleInfo 玩家账号信息
     */
    @Override
    public void uploadRoleInfo(DyAdRoleInfo roleInfo) {
        // No rules means no check, and gameRoleId is not updated either.
        if (TextUtils.isEmpty(rulesJsonString)) {
            return;
        }

        //角色id
        gameRoleId = roleInfo.getRoleId();

        LogUtils.i("roleId game = " + gameRoleId);
        LogUtils.i("roleId cpl = " + cplRoleId);

        // A mismatch between the game's role and the server's role asks for the scope message when
        // the popup flag is 1. The work is moved to the activity's UI thread whichever path
        // delivers the callback, and the award check below still runs.
        if (!TextUtils.isEmpty(gameRoleId) && !TextUtils.isEmpty(cplRoleId)
                && !gameRoleId.equals(cplRoleId)) {
            shouldShowDialog(activity, new OnShouldSupport() {
                @Override
                public void onShouldSupport(final int type) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 1) {
                                getPlayScopeText();
                            }
                        }
                    });
                }
            });

        }
        try {

            boolean canGetAward = false;
            JSONArray totalRulesJsonArray = new JSONArray(rulesJsonString);
            LogUtils.i("rulesJsonString = " + rulesJsonString);

            for (int i = 0; i < totalRulesJsonArray.length(); i++) {
                JSONObject ruleGroup = totalRulesJsonArray.optJSONObject(i);

                JSONArray ruleList = ruleGroup.optJSONArray("rule_list");
                if (ruleList != null) {
                    for (int j = 0; j < ruleList.length(); j++) {
                        JSONObject ruleObject = ruleList.optJSONObject(j);
                        if (ruleObject != null) {
                            // Only keys 300 (level) and 301 (power) are checked. Other keys are
                            // skipped.
                            int key = ruleObject.optInt("key");
                            long value = ruleObject.optLong("value");
                            long roleValue = 0;
                            if (key == 300) {
                                //角色等级，有转生次数时按 转生次数*1000+等级 计算
                                if (roleInfo.getTurn() > 0) {
                                    // With 2 turns and level 35 the compared value is 2035, so a
                                    // rule value of 1050 means turn 1, level 50.
                                    roleValue = roleInfo.getTurn() * 1000 + roleInfo.getRoleLevel();
                                } else {
                                    roleValue = roleInfo.getRoleLevel();
                                }
                                LogUtils.i("upload role level = " + roleValue);
                                LogUtils.i("upload cpl level = " + value);
                                // The level threshold is saved only when the award reply grants a
                                // positive count, so repeated uploads before that reply can match
                                // the same rule again.
                                long alreadyValue = SPManager.getValueLong(context, "already_cpl_level", 0L);

                                if (roleValue >= value) {
                                    if (value > alreadyValue) {
                                        canGetAward = true;
                                        currentKey = key;
                                        currentValue = value;
                                        LogUtils.i("you can get awards now = " + value);
                                        // The break ends only this rule_list. A later group can
                                        // still overwrite currentKey and currentValue, so the last
                                        // matching rule across groups is the one saved after the
                                        // award.
                                        break;
                                    }
                                }
                            } else if (key == 301) {
                                //战力
                                roleValue = roleInfo.getPower();
                                LogUtils.i("upload role power = " + roleValue);
                                LogUtils.i("upload cpl power = " + value);
                                // Power uses its own stored threshold, independent of the level
                                // threshold.
                                long alreadyValue = SPManager.getValueLong(context, "already_cpl_power", 0L);
                                if (roleValue >= value) {
                                    if (value > alreadyValue) {
                                        currentKey = key;
                                        currentValue = value;
                                        canGetAward = true;
                                        LogUtils.i("you can get awards now = " + value);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The single award request also uses the currentKey and currentValue left by the loop.
            if (canGetAward) {
                getAward(context, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    //实例化handler 处理相关逻辑
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler runs on the main looper for all messages. Every message, including award
            // requests, is dropped while no activity is set or the activity is finishing.
            if (activity == null || activity.isFinishing()) {
                return false;
            }

            if (MSG_WHAT_SHOW_FLOAT_BALL == msg.what) {
                try {
                    // The float view is built only the first time. Later show messages find redIv
                    // set and do nothing.
                    if (redIv == null) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Inflates with the application context and keeps references to the icon,
                        // banner, close button and text for later updates.
                        View view = inflater.inflate(RS.getLayoutId(context, "dy_helper_float_red_view"), null);
                        redIv = view.findViewById(RS.getId(context, "dy_helper_red_iv"));
                        awardsView = view.findViewById(RS.getId(context, "dy_helper_awards_layout"));
                        awardsCloseIv = view.findViewById(RS.getId(context, "dy_helper_close_iv"));
                        awardsDescTv = view.findViewById(RS.getId(context, "dy_helper_awards_description_tv"));
                        FloatWindow.with(context)
                                .setView(view)
                                .setX(0, 0.2f)
                                .setY(1, 0.6f)
                                .setMoveType(3, 0, 0)
                                .setMoveStyle(500L, new BounceInterpolator())
                                .setDesktopShow(true)
                        .build().show(activity);

                        // A tap opens the panel, resets the icon when the panel closes, requests
                        // the scope message on a role mismatch and logs the click.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FloatPanelDialog
                                        .show(activity)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                changeRedIvMakeTask(activity);
                                            }
                                        });
                                if (!TextUtils.isEmpty(gameRoleId) && !TextUtils.isEmpty(cplRoleId)
                                        && !gameRoleId.equals(cplRoleId)) {
                                    //不在分发范围内
                                    getPlayScopeText();
                                }
                                EventApi.onEvent(activity, EventApi.HELPER_FLOAT_CLICK);
                            }
                        });


                        // Closing the banner also resets the icon to the task image.
                        awardsCloseIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventApi.onEvent(activity, EventApi.HELPER_CLOSE_CLICK);
                                changeRedIvMakeTask(activity);
                                hideAwardsWithAnimator();
                            }
                        });


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MSG_WHAT_HIDE_AWARD_VIEW == msg.what) {
                // Sent five seconds after the banner finishes appearing.
                hideAwardsWithAnimator();
            } else if (2 == msg.what) {
                //延时到达，记录本次领奖时间
                lastUpdateTime = System.currentTimeMillis();
            }
            //2：延时领奖，3：直接领奖
            if (3 == msg.what || 2 == msg.what) {
                // Message 2 has already stamped lastUpdateTime above. Both 2 and 3 then request an
                // award without dialogs for the current activity.
                getAward(activity, false);
                LogUtils.i("lastUpdateTime = 已经领取奖励");
            }
            return false;
        }
    });

    /**
     * Switches the icon back to the task image after the banner or panel is closed.
     */
    private void changeRedIvMakeTask(Context context) {
        try {
            if (redIv != null) {
                redIv.setImageResource(RS.getMipmapId(context, "dy_helper_red_make_task"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateInfo() {
        // Reads the passive report limits from config. The interval is given in seconds and
        // converted to milliseconds.
        final int passiveNums = configInfo.passiveNums;
        final long passiveIntervalAtMills = configInfo.passiveInterval * 1000;

        // A passiveNums of -1 turns passive reporting off. A value of 0 applies no daily cap.
        if (passiveNums == -1) {
            return;
        }

        if (passiveNums > 0) {
            String passiveKey = "passive_" + FormatUtils.getTodayDate();
            // The daily count grows before any request is sent, so calls that are deferred or
            // dropped still count. With a cap of 3, the fourth call of the day returns here.
            int alreadyCount = SPManager.getValueInt(context, passiveKey, 0);
            if (alreadyCount >= passiveNums) {
                LogUtils.i("updateCount 上传次数大于设置次数，不再上传");
                return;
            }
            alreadyCount++;
            SPManager.putValueInt(context, passiveKey, alreadyCount);
        }

        long currentTime = 0;
        if (passiveIntervalAtMills > 0) {
            currentTime = System.currentTimeMillis();
            long interval = currentTime - lastUpdateTime;
            // Inside the interval, only one delayed request is kept, and it waits the full
            // interval rather than the remaining time. With a 10 s interval, a call 4 s after the
            // last request fires at 14 s.
            if (interval < passiveIntervalAtMills) {
                LogUtils.i("lastUpdateTime = 0 小于时间间隔，等待几秒直接领奖");
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, passiveIntervalAtMills);
                }
            } else {
                LogUtils.i("lastUpdateTime = 0 超过时间间隔直接领奖");
                // Outside the interval, a pending delayed request is cancelled and replaced by an
                // immediate one, so only one request goes out.
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }
                //接口掉用时间
                lastUpdateTime = currentTime;
                // lastUpdateTime starts at 0, so the first call always lands in this branch.
                handler.sendEmptyMessage(3);
            }
        } else {
            // With no interval, every call that gets past the cap sends an immediate request.
            LogUtils.i("lastUpdateTime = 0 passiveIntervalAtMills = 0 直接领取奖励");
            lastUpdateTime = System.currentTimeMillis();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Shows the award image on the icon only when the count is positive. It is loaded by resource
     * id with centered scaling and GIF decoding left on.
     */
    private void changeRedIvGetAward(Context context, int count) {
        try {
            if (redIv != null) {
                if (count > 0) {
                    //设置强制居中
                    ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false)
                            .setImageScaleType(ImageView.ScaleType.CENTER).build();
                    x.image().bind(redIv, "res://" + RS.getDrawableId(context, "dy_helper_red_get_award"), imageOptions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The banner slides from 5 dp to 80 dp and fades in from 0.3 alpha over one second. The close
     * icon then scales in over half a second, and the banner hides itself after five seconds.
     */
    private void showAwardsWithAnimator(Context context, int count) {
        try {
            if (count > 0 && awardsView != null) {
                // The event is logged each time the banner is shown.
                EventApi.onEvent(context, EventApi.HELPER_TIPS_CLICK);
                awardsView.setVisibility(View.VISIBLE);
                String currencyUnit = OpenHelper.getInstance().getConfigInfo().currencyUnit;
                // The amount is drawn as colored HTML text followed by the currency unit from
                // config.
                awardsDescTv.setText(Html.fromHtml("恭喜获得<font color='#FFEC1B'>" + awardAmountDesc + "</font>" + currencyUnit));
                int farTranslationX = DensityUtil.dip2px(context, 80);
                int nearTranslationX = DensityUtil.dip2px(context, 5);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(awardsView, "translationX", nearTranslationX, farTranslationX);
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(awardsView, "alpha", 0.3f, 1f);
                //加速
                moveAnimator.setInterpolator(new AccelerateInterpolator());
                fadeAnimator.setInterpolator(new AccelerateInterpolator());
                animatorSet.playTogether(moveAnimator, fadeAnimator);
                animatorSet.setDuration(1000);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            AnimatorSet iconShowSet = new AnimatorSet();
                            ObjectAnimator xShow = ObjectAnimator.ofFloat(awardsCloseIv, "scaleX", 0.3f, 1f);
                            ObjectAnimator yShow = ObjectAnimator.ofFloat(awardsCloseIv, "scaleY", 0.3f, 1f);
                            iconShowSet.playTogether(xShow, yShow);
                            iconShowSet.setInterpolator(new AccelerateInterpolator());
                            iconShowSet.setDuration(500);
                            iconShowSet.start();
                            awardsCloseIv.setVisibility(View.VISIBLE);
                            handler.removeMessages(MSG_WHAT_HIDE_AWARD_VIEW);
                            // Earlier hide messages are removed first, so only one five-second
                            // timer is pending at a time.
                            handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_AWARD_VIEW, 5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                animatorSet.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用属性动画关闭
     */
    private void hideAwardsWithAnimator() {
        // Reverses the show animation and hides the banner at the end. Pending timers are
        // cancelled so a manual close and the timer do not both start it.
        try {
            if (awardsView == null) {
                return;
            }
            handler.removeMessages(MSG_WHAT_HIDE_AWARD_VIEW);
            int farTranslationX = DensityUtil.dip2px(context, 80);
            int nearTranslationX = DensityUtil.dip2px(context, 5);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(awardsView, "translationX", farTranslationX, nearTranslationX);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(awardsView, "alpha", 1f, 0.3f);
            //加速
            moveAnimator.setInterpolator(new AccelerateInterpolator());
            fadeAnimator.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(moveAnimator, fadeAnimator);
            animatorSet.setDuration(1000);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is checked again because the animation ends asynchronously.
                    if (awardsView != null) {
                        awardsView.setVisibility(View.GONE);
                    }
                }
            });
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds seconds of play to a stored total and reports it as an event once the total is large
     * enough.
     */
    private void uploadUseTime(Context context, long periodTime, boolean isFirst) {
        try {
            // A stored 70 plus a period of 25 gives 95.
            long totalPeriod = SPManager.getValueLong(context, "game_play_time", 0L) + periodTime;
            // The AND binds tighter than the OR, so the total is reported when it reaches 90, or
            // on first launch when it is above zero. With 95 it is reported. With 30 on first
            // launch it is also reported.
            if (totalPeriod >= 90L || isFirst && totalPeriod > 0) {
                HashMap<String, String> userTime = new HashMap<>();
                userTime.put("use_time", totalPeriod + "");
                EventApi.onEvent(context, "", userTime);

                // Resets the total after reporting. Otherwise the sum is kept for the next pause.
                SPManager.putValueLong(context, "game_play_time", 0L);
            } else {
                SPManager.putValueLong(context, "game_play_time", totalPeriod);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
