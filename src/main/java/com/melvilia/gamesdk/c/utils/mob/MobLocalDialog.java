/*
 * Shows a dialog for logging in with a phone number stored by DyMobApi, with links to the other
 * login paths. onCreate inflates the layout by name, makes the dialog non-cancelable, and then
 * binds views, listeners and data in that order. initData selects the first stored number and
 * displays it masked, and a lazily built MobPop dropdown lets the user pick another. Login sends
 * the unmasked phoneNum to DyApi.reqMobPhoneLogin. The back, register, SMS and resume controls
 * open LUA, PRA, LPA or a new MobHelper.verify run and dismiss the dialog; the agreement link
 * opens a web page and leaves the dialog open.
 */
package com.melvilia.gamesdk.c.utils.mob;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.ui.WebViewActivity;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.u.login.LPA;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;
import com.melvilia.gamesdk.ui.register.PRA;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.List;

public class MobLocalDialog extends BaseDialog {

    private ImageView backIv;
    private TextView phoneNumTv;
    private ImageView arrowIv;
    private TextView protocolTv;
    private TextView resumeTv;
    private CheckBox agreeCk;
    private TextView loginTv;
    /**
     * Holds the full, unmasked number used for login, while phoneNumTv shows only the masked form.
     * It stays null when no history exists.
     */
    private String phoneNum;
    /**
     * Created on the first arrow tap and reused afterwards, so its item listener is attached only
     * once.
     */
    private MobPop mobPop;
    private View smsCodeLoginView;
    private View passwordRegisterView;

    public MobLocalDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_login_mob_local_layout"));
        // With cancel disabled, the back key and outside taps cannot close the dialog; only its
        // own controls lead away.
        setCancelable(false);
        // initView must run first because the listeners and initData both use the fields it
        // assigns.
        initView();
        initClickListener();
        initData();

    }

    private void initView() {
        backIv = findId("back_iv");
        phoneNumTv = findId("phone_num_tv");
        arrowIv = findId("arrow_down_iv");
        protocolTv = findId("protrocal_tv");
        resumeTv = findId("resume_tv");
        agreeCk = findId("agree_ck");
        loginTv = findId("login_tv");
        passwordRegisterView = findId("password_register_tv");
        smsCodeLoginView = findId("sms_code_tv");

    }

    private void initData() {
        List<String> historyList = DyMobApi.getHistoryPhoneList(getActivity());
        // The first history entry becomes the default selection. The arrow shows only with two or
        // more entries, because a single number leaves nothing to switch to.
        if (historyList != null && historyList.size() > 0) {
            phoneNum = historyList.get(0);
            phoneNumTv.setText(CommonUtils.getPhoneNumWith4Star(phoneNum));
        }
        if (historyList != null && historyList.size() > 1) {
            arrowIv.setVisibility(View.VISIBLE);
        } else {
            arrowIv.setVisibility(View.GONE);
        }
    }

    private void initClickListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LUA.show(getActivity());
                dismiss();
            }
        });

        passwordRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PRA.show(getActivity());
                dismiss();
            }
        });

        smsCodeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LPA.launch(getActivity());
                dismiss();
            }
        });


        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.launch(getActivity(), HttpUrl.getUrlWithHost("/member/agree"));
            }
        });
        resumeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobHelper.verify(getActivity());
                dismiss();
            }
        });
        arrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobPop == null) {
                    mobPop = new MobPop(getActivity());
                    mobPop.setOnAccountListener(new MobAdapter.OnAccountListener() {
                        @Override
                        public void onClickItemListener(int pos, String phone) {
                            phoneNum = phone;
                            phoneNumTv.setText(CommonUtils.getPhoneNumWith4Star(phone));
                            mobPop.dismiss();
                            // Restores the arrow's rotation after a pick.
                            arrowIv.setRotation(0);
                        }
                    });
                }
                // Each arrow tap toggles the dropdown, which is anchored below the number text.
                if (mobPop.isShowing()) {
                    mobPop.dismiss();
                } else {
                    mobPop.showAsDropDown(phoneNumTv, 0, 0);

                }
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the agreement is unchecked, a two-button prompt appears. Confirming checks
                // the box and logs in with the current number; the cancel button has no listener
                // and simply keeps the dialog open.
                if (!agreeCk.isChecked()) {
                    DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意星途平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            agreeCk.setChecked(true);
                            loginWithPhoneNum(phoneNum);
                        }
                    }, null);
                } else {
                    loginWithPhoneNum(phoneNum);
                }
            }
        });
    }

    private void loginWithPhoneNum(String phoneNum) {
        LoadingUtil.showLoading(getActivity());
        // Passes this dialog to LoginCallbackImpl, whereas MobHelper passes null, because here
        // there is a dialog on screen for the callback to act on.
        new DyApi().reqMobPhoneLogin(phoneNum, new LoginCallbackImpl(getActivity(), this));
    }

    public static void show(Activity activity) {
        // Goes through DialogUtils.showDialogSafely rather than calling show() directly.
        DialogUtils.showDialogSafely(activity, new MobLocalDialog(activity));
    }


}
