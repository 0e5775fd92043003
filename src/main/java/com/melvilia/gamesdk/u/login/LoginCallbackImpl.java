/*
 * Shared response handler for the login, registration, SMS login and real-name requests, deciding
 * from the response code how each attempt ends. On success it records the user and token through
 * saveLogin, closes the calling dialog and passes the raw body to OpenApiManager. A code beginning
 * with 5000 sets the token and password aside and hands over to IndulgeDialog. The static
 * indulgePassword carries that password to a later VRN type 2 request, and QRA also calls
 * saveLogin directly.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.mobhelper.openapi.DyMobApi;

import org.json.JSONObject;

/**
 * 登录接口的统一处理：成功保存账号并回调游戏，5000x 弹防沉迷提示，其余提示错误
 */
public class LoginCallbackImpl implements RequestCallback<String> {
    /**
     * Activity used for the account store, the mob upload and IndulgeDialog.
     */
    private Activity activity;
    /**
     * Dialog to close when the attempt ends in success or a 5000x code; may be null.
     */
    private Dialog dialog;
    /**
     * Password handed to saveLogin. Null skips account saving; any other value, even an empty one,
     * is saved.
     */
    private String password;
    /**
     * True only for phone-number logins, which also upload mob data on success.
     */
    private boolean mobLogin;
    /** 5000x 时这次登录的密码：实名认证（VRN type 2）完成登录后照常保存 */
    private static String indulgePassword;

    /** 本机号码登录 */
    public LoginCallbackImpl(Activity activity, Dialog dialog) {
        this(activity, dialog, "");
        // Set after this(...), which leaves the flag at its default of false for the other
        // constructor.
        mobLogin = true;
    }

    /** password 为 null 时不改动已保存的账号 */
    public LoginCallbackImpl(Activity activity, Dialog dialog, String password) {
        this.activity = activity;
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public void onSuccess(String body) {
        // Loading is hidden before any branch, so every outcome clears the spinner the caller
        // showed.
        LoadingUtil.hideLoading();
        // The code and data object are read up front because the 5000x branch needs both even
        // though the response is not OK.
        String code = JSONUtils.getCode(body);
        JSONObject data = JSONUtils.formatJSONObjectWithData(body);
        if (JSONUtils.isResponseOK(body)) {
            saveLogin(activity, data, password);
            if (mobLogin) {
                DyMobApi.uploadMobData(activity, data.optString("username"));
            }
            dismiss();
            OpenApiManager.getInstance().onLoginCallback(body);
        } else if (code.startsWith("5000")) {
            // Static, so a later VRN instance can read it; each 5000x response replaces the
            // previous value.
            indulgePassword = password;
            if (data != null) {
                // Stores the access token although login is not complete; the null check covers a
                // response without a data object.
                HttpHeaderUtils.setToken(data.optString("access_token"));
            }
            dismiss();
            // The message comes from the top-level object, not from data.
            IndulgeDialog.show(activity, code, JSONUtils.formatJSONObject(body).optString("message"));
        } else {
            // The dialog stays open so the user can correct input and retry.
            ToastUtils.showShort(JSONUtils.getMessageWithCode(body));
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Transport failures leave the dialog open and only show a toast.
        LoadingUtil.hideLoading();
        ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static String getIndulgePassword() {
        return indulgePassword;
    }

    /**
     * Marks the user as logged in and sets the request token in every case. Only a non-null
     * password also saves the account to the database, writes the recent-account string and sets
     * the auto-login flag.
     */
    public static void saveLogin(Context context, JSONObject data, String password) {
        DyUserInfo.getUserInfo().login(data);
        HttpHeaderUtils.setToken(data.optString("access_token"));
        if (password != null) {
            AccountDbHelper.newInstance(context).save(data.optString("username"), password);
            CommonUtils.writeRecentAccountString(context, data.optString("username"), password);
            SPManager.saveValue(context, "is_auto_login_success", true);
        }
    }
}
