/*
 * Account/password login dialog that also serves as the hub of the login flow. It prefills the
 * last account stored by AccountDbHelper, validates input, and sends the login through
 * LoginCallbackImpl with the typed password so that a success saves it again. Its other buttons
 * switch to registration (PRA), quick registration (QRA) or phone login via MobHelper. The close
 * button reports a cancelled login to the game.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.mob.MobHelper;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.RecentAccount;
import com.melvilia.gamesdk.ui.register.PRA;
import com.melvilia.gamesdk.ui.register.QRA;

/**
 * 账号密码登录
 */
public class LUA extends BaseDialog {
    private EditText accountEt;
    private EditText passwordEt;

    public LUA(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_login_layout"));
        setCancelable(false);
        accountEt = findId("account_et");
        passwordEt = findId("password_et");
        // A null result leaves both fields empty.
        RecentAccount account = AccountDbHelper.newInstance(getContext()).findLastOne();
        if (account != null) {
            accountEt.setText(account.getUsername());
            passwordEt.setText(account.getPassword());
        }
        findId("login_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findId("register_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen is started before this dialog closes, as with each navigation
                // button here.
                PRA.show(getActivity());
                dismiss();
            }
        });
        findId("quick_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRA.show(getActivity());
                // QRA is not a dialog: it starts the quick-register request and shows its own
                // result dialog, so this one closes at once.
                dismiss();
            }
        });
        findId("phone_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone login is handed to MobHelper, and this dialog closes regardless of what it
                // shows.
                MobHelper.useVerifyOrLocal(getActivity());
                dismiss();
            }
        });
        findId("close_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closing without logging in is reported to the game as a cancelled login.
                OpenApiManager.getInstance().cancelLoginCallback();
            }
        });
    }

    /**
     * Checks the username first, then the password, and shows one toast for the first missing
     * value; only complete input sends a request.
     */
    private void login() {
        String username = accountEt.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent and saved as typed,
        // while the username is trimmed.
        String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort("请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码");
        } else {
            LoadingUtil.showLoading(getActivity());
            // Passing the real password makes a successful login save this username and password
            // again through saveLogin.
            new DyApi().reqLogin(username, password, new LoginCallbackImpl(getActivity(), this, password));
        }
    }

    /**
     * Shows a fresh instance; the other login and register dialogs call this to return to account
     * login.
     */
    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new LUA(activity));
    }
}
