/*
 * Runs the quick-register request at once from a static method, showing only the loading indicator
 * rather than a dialog of its own. On an OK response it logs in with the server-issued username
 * and password through LoginCallbackImpl.saveLogin, keeps the raw body in OpenApiManager, and
 * shows RegisterSuccessDialog with the credentials. A failure only shows a toast.
 */
package com.melvilia.gamesdk.ui.register;

import android.app.Activity;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;

import org.json.JSONObject;

/**
 * 快速（游客）注册：服务端生成账号密码，展示后由用户点“进入游戏”回调游戏
 */
public class QRA {

    public static void show(final Activity activity) {
        LoadingUtil.showLoading(activity);
        new DyApi().reqQuickRegister(new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                LoadingUtil.hideLoading();
                if (!JSONUtils.isResponseOK(body)) {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(body));
                    return;
                }
                JSONObject data = JSONUtils.formatJSONObjectWithData(body);
                // The generated password is non-null, so it is saved for prefilling just like a
                // typed one.
                LoginCallbackImpl.saveLogin(activity, data, data.optString("password"));
                OpenApiManager.getInstance().setQuickRegisterString(body);
                RegisterSuccessDialog.show(activity, data.optString("username"), data.optString("password"));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }
}
