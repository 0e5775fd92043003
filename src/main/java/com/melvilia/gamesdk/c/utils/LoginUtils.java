/*
 * Decides whether the saved recent account can log in without user input and, if so, sends that
 * login while a loading dialog is shown.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.u.entity.RecentAccount;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;

public class LoginUtils {

    /**
     * 上次登录成功且有保存的账号密码时自动登录
     */
    public boolean canAutoLogin(Activity activity) {
        RecentAccount account = CommonUtils.readRecentAccount(activity);
        // All three must hold: the stored success flag (false when never saved), a saved account,
        // and a non-empty password.
        return SPManager.getBoolean(activity, "is_auto_login_success") && account != null && !TextUtils.isEmpty(account.getPassword());
    }

    public void loginAuto(Activity activity) {
        // Precondition: canAutoLogin returned true, because the account and its password are read
        // here without checks.
        RecentAccount account = CommonUtils.readRecentAccount(activity);
        LoadingUtil.showLoading(activity, "自动登录中...");
        new DyApi().reqLogin(account.getUsername(), account.getPassword(), new LoginCallbackImpl(activity, null, account.getPassword()));
    }
}
