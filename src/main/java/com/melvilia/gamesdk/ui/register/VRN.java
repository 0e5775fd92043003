/*
 * Real-name verification dialog that sends a name and ID number through DyApi.reqRealName. For
 * type 2 the close button is hidden, and the whole response goes through LoginCallbackImpl with
 * the password saved at the 5000x step. A success then finishes login, and a further 5000x code
 * shows IndulgeDialog again. Other types only toast the outcome and close on success, while
 * transport errors use LoginCallbackImpl's toast.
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
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;

/**
 * 实名认证：type 1 可跳过；type 2 为登录时被要求实名，不可跳过，认证成功即完成登录，并照常保存登录时输入的账号
 */
public class VRN extends BaseDialog {
    /**
     * 2 selects the login-completing mode; any other value behaves as skippable verification.
     */
    private int type;

    public VRN(Activity activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_real_name_layout"));
        setCancelable(false);
        final EditText nameEt = findId("name_et");
        final EditText idCardEt = findId("id_card_et");
        View closeIv = findId("close_iv");
        // Together with setCancelable(false), this keeps a type 2 dialog open until
        // LoginCallbackImpl dismisses it on an OK or 5000x response.
        closeIv.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findId("confirm_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEt.getText().toString().trim();
                String idCard = idCardEt.getText().toString().trim();
                // Both values are trimmed; if either is empty, nothing is sent.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    ToastUtils.showShort("请输入姓名和身份证号");
                    return;
                }
                LoadingUtil.showLoading(getActivity());
                // Type 2 passes the stored password so that saveLogin saves the account; other
                // types pass null and never reach saveLogin because their onSuccess skips super.
                new DyApi().reqRealName(name, idCard, new LoginCallbackImpl(getActivity(), VRN.this, type == 2 ? LoginCallbackImpl.getIndulgePassword() : null) {
                    @Override
                    public void onSuccess(String body) {
                        if (type == 2) {
                            // Delegates fully, including hiding the loading indicator and closing
                            // this dialog.
                            super.onSuccess(body);
                            return;
                        }
                        // This path must hide the loading indicator itself because super.onSuccess
                        // is skipped.
                        LoadingUtil.hideLoading();
                        if (JSONUtils.isResponseOK(body)) {
                            ToastUtils.showShort("实名认证成功");
                            dismiss();
                        } else {
                            // A rejection keeps the dialog open for correction.
                            ToastUtils.showShort(JSONUtils.getMessageWithCode(body));
                        }
                    }
                });
            }
        });
    }

    public static void show(Activity activity, int type) {
        DialogUtils.showDialogSafely(activity, new VRN(activity, type));
    }
}
