/*
 * Stand-in for MobTech SecVerify (one-tap phone sign-in, not served). verify fails when the
 * device has no phone number; else it shows the auth page as a Dialog on the custom views'
 * Activity: the registered title and custom views (clicks go to their listeners), the masked
 * number and a login button that completes with a VerifyResult whose token is "token:<number>",
 * which the sign-in stand-in server resolves back to the number. Back cancels.
 */
package com.mob.secverify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.MobSDK;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

import java.util.List;

public class SecVerify {
    private static UiSettings uiSettings = new UiSettings.Builder().build();
    private static Dialog page;

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    /**
     * The argument is ignored here; in SecVerify it sets whether the auth page closes itself when
     * another login is chosen.
     */
    public static void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
    }

    public static void finishOAuthPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    public static void verify(final VerifyCallback callback) {
        String number = null;
        try {
            number = ((TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SecVerify itself gets the number from the mobile operator, not from getLine1Number as
        // this stub does.
        if (TextUtils.isEmpty(number) || CustomUIRegister.views.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new VerifyException(6119140, "本机号码获取失败"));
                }
            });
            return;
        }
        final String phone = number;
        Activity activity = (Activity) CustomUIRegister.views.get(0).getContext();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (uiSettings.backgroundImgId != 0) {
            content.setBackgroundResource(uiSettings.backgroundImgId);
        }
        content.addView(group(activity, CustomUIRegister.titleViews, CustomUIRegister.titleListener));
        TextView numberTv = new TextView(activity);
        numberTv.setText(phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7));
        content.addView(numberTv);
        Button loginBtn = new Button(activity);
        loginBtn.setText(uiSettings.loginBtnText);
        if (uiSettings.loginBtnImgId != 0) {
            loginBtn.setBackgroundResource(uiSettings.loginBtnImgId);
        }
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOAuthPage();
                // A fixed token built from the number; SecVerify's token comes from the operator.
                callback.onComplete(new VerifyResult("op:" + phone.hashCode(), "token:" + phone, "cmcc"));
            }
        });
        content.addView(loginBtn);
        content.addView(group(activity, CustomUIRegister.views, CustomUIRegister.listener));
        page = new Dialog(activity);
        page.setContentView(content);
        page.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                page = null;
                callback.onUserCanceled();
            }
        });
        page.show();
    }

    private static RelativeLayout group(Activity activity, List<View> views, final CustomViewClickListener listener) {
        RelativeLayout layout = new RelativeLayout(activity);
        for (final View view : views) {
            layout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
        return layout;
    }
}
