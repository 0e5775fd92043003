/*
 * Phone-number login dialog: the user requests an SMS code, types it in and logs in, and
 * LoginCallbackImpl handles the server response. The send button is disabled while a code request
 * is in flight and stays disabled once a code has been sent. The back arrow returns to LUA, and
 * the back key and outside taps do not close the dialog.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;

/**
 * 手机验证码登录
 */
public class LPA extends BaseDialog {
    private EditText phoneEt;
    private EditText codeEt;
    private TextView sendTv;

    public LPA(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_login_phone_layout"));
        setCancelable(false);
        phoneEt = findId("phone_et");
        codeEt = findId("code_et");
        sendTv = findId("send_tv");
        findId("back_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LUA is shown before this dialog is dismissed, so a login dialog stays on screen
                // throughout.
                LUA.show(getActivity());
                dismiss();
            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findId("login_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                // Both fields are trimmed first, so whitespace-only input counts as empty.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    ToastUtils.showShort("请输入手机号和验证码");
                    return;
                }
                LoadingUtil.showLoading(getActivity());
                // An empty-string password, unlike null, makes saveLogin store this username with
                // an empty password and mark auto-login as successful.
                new DyApi().reqSmsLogin(phone, code, new LoginCallbackImpl(getActivity(), LPA.this, ""));
            }
        });
    }

    /**
     * Sends an SMS code request for the trimmed phone number; empty input only shows a toast and
     * sends nothing.
     */
    private void sendCode() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号");
            return;
        }
        // Disabled before the request so that repeated taps cannot send several codes while
        // waiting.
        sendTv.setEnabled(false);
        new DyApi().reqSmsCode(phone, new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                boolean ok = JSONUtils.isResponseOK(body);
                ToastUtils.showShort(ok ? "验证码已发送" : JSONUtils.getMessageWithCode(body));
                sendTv.setText(ok ? "已发送" : "获取验证码");
                // Success leaves the button disabled with the sent label; a server rejection
                // restores the original label and re-enables the button.
                sendTv.setEnabled(!ok);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
                // A network failure re-enables the button without changing its text.
                sendTv.setEnabled(true);
            }
        });
    }

    /**
     * Shows a fresh instance through DialogUtils.
     */
    public static void launch(Activity activity) {
        DialogUtils.showDialogSafely(activity, new LPA(activity));
    }
}
