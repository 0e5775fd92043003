/*
 * Implements the SDK's public API as one shared object that routes login, payment, role upload,
 * exit and the floating icon through the activity last passed to onCreate. init stores the
 * application context and prepares the HTTP and path helpers. setMobConfig has to come before
 * onCreate, because onCreate passes the stored key and secret to MobHelper. Login and pay results
 * return through onLoginCallback and onPayCallback, which switch to that activity's UI thread and
 * call the single listener registered last. The floating icon is scheduled as a Handler message
 * and torn down on destroy, finish, exit or an orientation change.
 */
package com.melvilia.gamesdk.m;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DensityUtil;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoginUtils;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.mob.MobHelper;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.c.view.RecommendDialog;
import com.melvilia.gamesdk.c.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.floating.FIA;
import com.melvilia.gamesdk.floating.FloatingApi;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.p.PA;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.entity.RecentAccount;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the current activity plus one login and one pay callback.
 * getInstance has no locking, so the first call should come from a single thread.
 */
public final class OpenApiManager implements IDyApi {
    private static OpenApiManager instance;
    private OnLoginCallback onLoginCallback;
    private OnPayCallback onPayCallback;
    private Activity activity;

    private boolean isFullScreen;
    private Context context;
    /**
     * Holds the toString of the last role map sent to uploadRoleInfo. It starts as null, so the
     * first upload always goes out.
     */
    private String lastUploadRoleString;
    private String quickRegisterString;
    private int screenOrientation;
    private String gameId;
    private String mobAppSecret;
    private String mobAppKey;

    public static OpenApiManager getInstance() {
        if (instance == null) {
            instance = new OpenApiManager();
        }
        return instance;
    }

    private OpenApiManager() {
    }

    @Override
    public void init(Application context) {
        // setOAID reads this context, so init must run before it.
        this.context = context;
        Utils.init(context);
        Request.init(context);
        ChannelUtil.getMelviLiaSdkChannel(context);
        PathUtils.initPathConfig(context);
    }

    @Override
    public void onCreate(final Activity activity) {
        this.activity = activity;
        AccountDbHelper.newInstance(activity).copyFromSecondDb();
        try {
            // If reading the window fails, isFullScreen keeps its previous value, false on first use.
            isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If setMobConfig has not been called yet, both values are still null here.
        MobHelper.init(activity, mobAppKey, mobAppSecret);

        // Copies the newest saved account's username and password into the recent-account store
        // each time an activity is created. With no saved account, nothing is written.
        RecentAccount lastOne = AccountDbHelper.newInstance(activity).findLastOne();
        if (lastOne != null) {
            CommonUtils.writeRecentAccountString(activity, lastOne.getUsername(), lastOne.getPassword());
        }


    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {


    }

    @Override
    public void onDestroy(Activity activity) {
        destroyFloatBall();
    }

    @Override
    public void onFinish(Activity activity) {
        destroyFloatBall();
    }

    @Override
    public void login(final Activity context, final boolean isAutoLogin) {
        // Everything runs on the UI thread because it can show toasts or the login screen.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing appId or appKey stops the login with a toast and never calls the login
                // listener.
                if (TextUtils.isEmpty(CommonUtils.getAppId())) {
                    ToastUtils.showShort("appId 不存在");
                    return;
                }
                if (TextUtils.isEmpty(CommonUtils.getAppKey())) {
                    ToastUtils.showShort("appKey 不存在");
                    return;
                }

                LoginUtils loginUtils = new LoginUtils();
                // Auto login is used only when the caller asks for it and LoginUtils allows it.
                // Otherwise the account databases are merged first and then LUA is shown.
                if (isAutoLogin && loginUtils.canAutoLogin(context)) {
                    loginUtils.loginAuto(context);
                } else {
                    AccountDbHelper.newInstance(context).copyFromSecondDb();
                    LUA.show(context);
                }
            }
        });

    }

    /**
     * 账户注销回调
     */
    public void onLogOutCallback(String result) {
        // Hides the float icon but keeps it, clears the user and the auto-login flag, and only
        // then notifies the listener.
        hideFloatBall(activity);
        DyUserInfo.getUserInfo().loginOut();
        SPManager.saveValue(activity, "is_auto_login_success", false);
        if (onLoginCallback != null) {
            onLoginCallback.onLogOut(result);
        }
    }

    @Override
    public void setLoginCallback(OnLoginCallback onLoginCallback) {
        this.onLoginCallback = onLoginCallback;
    }

    @Override
    public void pay(final Activity context, final DyPayInfo dyPayInfo, final OnPayCallback onPayCallback) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is stored before PA.launch, and it replaces any earlier one, so
                // only the latest pay call's listener receives results.
                setOnPayCallback(onPayCallback);
                PA.launch(context, dyPayInfo);
            }
        });


    }

    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo roleInfo) {
        // When no user is logged in, the role info is dropped without any request.
        if (!DyUserInfo.getUserInfo().isLogin()) {
            return;
        }
        Map<String, String> cacheMap = new HashMap<>();
        cacheMap.put("userKey", DyUserInfo.getUserInfo().getUserId());
        cacheMap.put("type", roleInfo.getType());
        cacheMap.put("zoneId", roleInfo.getZoneId());
        cacheMap.put("zoneName", roleInfo.getZoneName());
        cacheMap.put("roleId", roleInfo.getRoleId());
        cacheMap.put("roleName", roleInfo.getRoleName());
        // Concatenating with "" turns each value into text, and a null object becomes the string
        // "null".
        cacheMap.put("professionId", roleInfo.getProfessionId() + "");
        cacheMap.put("professionName", roleInfo.getProfession() + "");
        cacheMap.put("gender", roleInfo.getGender());
        cacheMap.put("roleLevel", roleInfo.getRoleLevel() + "");
        cacheMap.put("power", roleInfo.getPower() + "");
        cacheMap.put("vip", roleInfo.getVip() + "");
        cacheMap.put("balanceId", roleInfo.getBalanceId() + "");
        cacheMap.put("balanceName", roleInfo.getBalanceName() + "");
        cacheMap.put("balanceNum", roleInfo.getBalanceNum() + "");
        cacheMap.put("turn", roleInfo.getTurn() + "");
        cacheMap.put("dyUserId", roleInfo.getDyUserId());
        // Extra entries are added last, so an extra key with a standard name overrides the value
        // above.
        cacheMap.putAll(roleInfo.getExtraMap());
        String mapString = cacheMap.toString();
        Log.i("dysdk", "upload role = " + mapString);
        // Skips the request when nothing changed. Two calls with the same role data produce the
        // same string, so only the first one sends a request.
        if (!mapString.equals(lastUploadRoleString)) {
            DyApi api = new DyApi();
            api.reqUpdateRoleInfo(cacheMap);
        }
        // Updated even when no request was sent, so it always reflects the most recent call.
        lastUploadRoleString = mapString;
    }


    @Override
    public void loginOut() {
        OpenApiManager.getInstance().onLogOutCallback(null);
    }

    @Override
    public void exist(final Activity context, final OnExitCallback onExitCallback) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showTwoButtonDialog(context, "是否退出游戏", "退出游戏", "再玩一会", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming exit removes the float icon and clears the HTTP header data
                        // before reporting true. Choosing to stay only reports false.
                        destroyFloatBall();
                        // 清除记录相关数据
                        HttpHeaderUtils.clear();
                        if (onExitCallback != null) {
                            onExitCallback.onExitCallback(true);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onExitCallback != null) {
                            onExitCallback.onExitCallback(false);
                        }
                    }
                });
            }
        });


    }

    /**
     * Built with the no-argument-looper Handler constructor, so it binds to the Looper of the
     * thread that first calls getInstance, and that thread needs one. Only message 1 is handled,
     * and it builds the float icon.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // If the activity is gone or finishing, the delayed message is ignored and no icon
                // appears.
                if (activity != null && !activity.isFinishing()) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final View view = activity.getLayoutInflater().inflate(RUtils.getLayoutId(activity, "dy_floating_icon_layout"), null);
                                final TextView redTv = view.findViewById(RUtils.getId(activity, "red_tv"));
                                // Creates a 45dp square floating window on the stored activity.
                                // The login check happens at click time, so a later logout sends
                                // taps to LUA instead of FIA.
                                FloatWindow.with(activity)
                                        .setView(view)
                                        .setWidth(DensityUtil.dip2px(45))
                                        .setHeight(DensityUtil.dip2px(45))
                                        .setX(0, 0.2f)
                                        .setY(1, 0.3f)
                                        .setMoveType(3, 0, 0)
                                        .setMoveStyle(500, new BounceInterpolator())
                                        .setDesktopShow(true)
                                        .build().show(activity);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DyUserInfo.getUserInfo().isLogin()) {
                                            FIA.show(activity);
                                        } else {
                                            LUA.show(activity);
                                        }
                                    }
                                });
                                // The red dot starts in the layout's default state, then is shown
                                // when the server returns a count above 0 and hidden otherwise.
                                new FloatingApi().reqFloatingRed(new FloatingApi.OnShowRedCallback() {
                                    @Override
                                    public void onShowRedCallback(int isShowRed) {
                                        try {
                                            if (isShowRed > 0) {
                                                redTv.setVisibility(View.VISIBLE);
                                            } else {
                                                redTv.setVisibility(View.GONE);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void showFloatBall(final Activity activity) {
        if (DyUserInfo.getUserInfo().isLogin()) {
            // The icon appears 1000 ms later and only for a logged-in user. Otherwise nothing is
            // scheduled.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void hideFloatBall(Activity activity) {
        // Only hides the window, so it still exists, unlike destroyFloatBall.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FloatWindow.get() != null) {
                        FloatWindow.get().hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void destroyFloatBall() {
        try {
            // When a window exists and an activity is known, the window is destroyed. Otherwise a
            // pending show message is cancelled so no icon appears later.
            if (FloatWindow.get() != null && activity != null) {
                FloatWindow.destroy();
            } else {
                handler.removeMessages(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        // The icon is rebuilt after an orientation change by destroying it and scheduling it again
        // 1000 ms later. The new orientation is stored only afterwards.
        destroyFloatBall();
        showFloatBall(activity);
        this.screenOrientation = screenOrientation;

    }

    @Override
    public int getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void setOnLoginCallback(OnLoginCallback onLoginCallback) {
        this.onLoginCallback = onLoginCallback;
    }

    /**
     * With a known activity, parsing and listener calls run on its UI thread. Without one, they
     * run on the caller's thread.
     */
    public void onLoginCallback(final String result) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginAfter(result);
                }
            });
        } else {
            loginAfter(result);
        }
    }

    /**
     * Parses the server reply. On success the listener gets {"userId": data.uid, "code": the reply
     * code, "access_token": data.access_token}, and then the recommend popup is requested.
     * Otherwise the listener gets the reply's code and message.
     */
    public void loginAfter(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            JSONObject data = jsonObject.optJSONObject("data");


            if (JSONUtils.isResponseOK(result)) {
                JSONObject loginJsonObject = new JSONObject();
                loginJsonObject.put("userId", data.optString("uid"));
                loginJsonObject.put("code", resultCode);
                loginJsonObject.put("access_token", data.optString("access_token"));
                if (onLoginCallback != null) {
                    onLoginCallback.onLoginSuccess(loginJsonObject.toString());
                }

                showRecommend();
            } else {
                if (onLoginCallback != null) {
                    onLoginCallback.onLoginFailed(resultCode, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including text that is not JSON, is reported as code "-2" with the
            // exception message.
            if (onLoginCallback != null) {
                onLoginCallback.onLoginFailed("-2", e.getMessage());
            }
        }
    }

    public void setOnPayCallback(OnPayCallback onPayCallback) {
        this.onPayCallback = onPayCallback;
    }

    /**
     * Uses the same thread routing as onLoginCallback. A result that arrives while no pay listener
     * is set is dropped.
     */
    public void onPayCallback(final PAY_TYPE payType, final String result) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onPayCallback != null) {
                        onPayCallback.onPayCallback(payType, result);
                    }
                }
            });
        } else {
            if (onPayCallback != null) {
                onPayCallback.onPayCallback(payType, result);
            }
        }

    }

    public void cancelLoginCallback() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The cancel result goes through onLoginCallback like a server reply, so it reaches
            // the listener through loginAfter with code "-1".
            jsonObject.put("code", "-1");
            jsonObject.put("message", "登录取消");
            OpenApiManager.getInstance().onLoginCallback(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelPayCallback(PAY_TYPE payType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "-1");
            jsonObject.put("message", "支付取消");
            OpenApiManager.getInstance().onPayCallback(payType, jsonObject.toString());
            // The toast appears after the pay listener has been notified, or after the
            // notification is queued on the UI thread.
            ToastUtils.showShort("支付取消");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public Activity getActivity() {
        return activity;
    }


    /**
     * 访问推荐接口
     */
    public void showRecommend() {
        // Nothing is shown when the reply is not OK or has no poster_url, and request errors are
        // ignored.
        DyApi dyApi = new DyApi();
        dyApi.reqPopupRecommend(new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (JSONUtils.isResponseOK(data)) {
                        JSONObject jsonObject = JSONUtils.formatJSONObjectWithData(data);
                        String posterUrl = jsonObject.optString("poster_url");
                        String jumpUrl = jsonObject.optString("jump_url");
                        if (!TextUtils.isEmpty(posterUrl)) {
                            // Uses the activity field as it is when the response arrives, not when
                            // the request was made.
                            RecommendDialog recommendDialog = new RecommendDialog(activity, posterUrl, jumpUrl);
                            DialogUtils.showDialogSafely(activity, recommendDialog);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * 强制退出
     */
    public void forceExit() {
        if (activity != null) {
            activity.finish();
        }
        // The process ends here even when no activity is stored.
        System.exit(0);
    }

    public void setQuickRegisterString(String quickRegisterString) {
        this.quickRegisterString = quickRegisterString;
    }

    public String getQuickRegisterString() {
        return quickRegisterString;
    }

    @Override
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    @Override
    public void changeHost(String host) {
        HttpUrl.changeHost(host);
    }

    @Override
    public void setOAID(String oaid) {
        // Stores the OAID in preferences and also passes it to DyMobApi, both with the context
        // from init.
        SPManager.saveValue(context, "oaid", oaid);
        DyMobApi.setOAID(context, oaid);
    }

    @Override
    public void setMobConfig(String appKey, String appSecret) {
        // Only stores the values, and MobHelper receives them on the next onCreate.
        this.mobAppKey = appKey;
        this.mobAppSecret = appSecret;
    }

    @Override
    public String getSdkVersion() {
        return "2.0.7";
    }
}
