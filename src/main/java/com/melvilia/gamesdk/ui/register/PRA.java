/*
 * Registration dialog that collects a username and password and sends them with DyApi.reqRegister.
 * The response goes through LoginCallbackImpl with the typed password, so a successful
 * registration logs in, saves the account and notifies the game as an account login does, and
 * 5000x codes lead to IndulgeDialog. The back arrow reopens LUA before closing, and the back key
 * and outside taps do nothing.
 */
package com.melvilia.gamesdk.ui.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;

/**
 * 账号密码注册，成功即登录
 */
public class PRA extends BaseDialog {

    public PRA(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_register_layout"));
        setCancelable(false);
        // Declared final so the click listener below can read them.
        final EditText accountEt = findId("account_et");
        final EditText passwordEt = findId("password_et");
        findId("back_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LUA.show(getActivity());
                dismiss();
            }
        });
        findId("register_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = accountEt.getText().toString().trim();
                String password = passwordEt.getText().toString();
                // The username is trimmed but the password is taken as typed; if either is empty,
                // one toast is shown and no request is sent.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtils.showShort("请输入账号和密码");
                    return;
                }
                LoadingUtil.showLoading(getActivity());
                // PRA.this is the dialog that LoginCallbackImpl closes on success or a 5000x code.
                new DyApi().reqRegister(username, password, new LoginCallbackImpl(getActivity(), PRA.this, password));
            }
        });
    }

    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new PRA(activity));
    }
}
