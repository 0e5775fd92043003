/*
 * Routes a player into one-tap phone-number login through the SecVerify library, and falls back to
 * the SDK's own login screens when that path is unavailable or fails. useVerifyOrLocal asks
 * DyMobApi whether one-tap login can be used. If it can, it shows MobLocalDialog when a stored
 * number history exists, or calls verify otherwise; if it cannot, it opens LPA. verify registers
 * custom title-bar views, body views and UI settings on the SecVerify authorization page, then
 * starts verification. A completed verification is turned into a phone number by
 * DyMobApi.getPhoneNum, and that number is sent to DyApi.reqMobPhoneLogin. A loading indicator is
 * shown before each asynchronous step, so new branches must hide or replace it.
 */
package com.melvilia.gamesdk.c.utils.mob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.gamesdk.R;
import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.utils.DensityUtil;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.login.LPA;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;
import com.melvilia.gamesdk.ui.register.PRA;
import com.melvilia.gamesdk.ui.register.QRA;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;
import com.melvilia.mobhelper.openapi.OnUseMobCallback;
import com.mob.MobSDK;
import com.mob.secverify.CustomUIRegister;
import com.mob.secverify.CustomViewClickListener;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, and both workflow methods are static, so all state lives in the Activity passed
 * in and in the libraries it calls.
 */
public class MobHelper {

    /**
     * Initialises the Mob library first and the DyMobApi wrapper second, both with the same key
     * and secret, before either login method runs.
     */
    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.init(context, appKey, appSecret);
        DyMobApi.init(context, appKey, appSecret);
    }

    public static void useVerifyOrLocal(Activity activity) {
        // The loading indicator covers the asynchronous availability check, and the callback hides
        // it before branching, whatever the result.
        LoadingUtil.showLoading(activity);
        DyMobApi.canUseMobVerify(activity, new OnUseMobCallback() {
            @Override
            public void onUseCallback(int result) {
                LoadingUtil.hideLoading();
                // Only a result of 1 enables the one-tap path; any other value goes straight to
                // LPA. Inside the one-tap path, a stored history picks the local dialog instead of
                // a new SecVerify run.
                if (result == 1) {
                    if (DyMobApi.hasMobHistory(activity)) {
                        MobLocalDialog.show(activity);
                    } else {
                        verify(activity);
                    }

                } else {
                    LPA.launch(activity);
                }
            }
        });
    }

    public static void verify(Activity activity) {
        // Builds the custom title bar: a 40dp grey strip, a 22dp back icon inset by 9dp on every
        // side, and a centred 16sp title.
        View titleBar = new View(activity);
        titleBar.setBackgroundResource(R.drawable.dy_grey_c_6_top_bg);
        RelativeLayout.LayoutParams titleBarLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarLayout.height = DensityUtil.dip2px(40f);
        titleBar.setLayoutParams(titleBarLayout);

        ImageView backIv = new ImageView(activity);
        backIv.setImageResource(R.drawable.dy_sdk_back);
        RelativeLayout.LayoutParams backIvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backIvLayout.height = DensityUtil.dip2px(22f);
        backIvLayout.width = DensityUtil.dip2px(22f);
        int interval = DensityUtil.dip2px(9f);
        backIvLayout.setMargins(interval, interval, interval, interval);
        backIv.setLayoutParams(backIvLayout);

        TextView titleTv = new TextView(activity);
        titleTv.setText("手机号快速登录");
        RelativeLayout.LayoutParams titleTvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTvLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTv.setTextSize(16);
        titleTv.setLayoutParams(titleTvLayout);

        List<View> titleBarViewList = new ArrayList<>();
        titleBarViewList.add(titleBar);
        titleBarViewList.add(backIv);
        titleBarViewList.add(titleTv);
        // The title-bar listener reacts only to the back icon, matched by reference. Taps on the
        // strip or the title do nothing.
        CustomUIRegister.addTitleBarCustomizedUi(titleBarViewList, new CustomViewClickListener() {

            @Override
            public void onClick(View v) {
                if (v == backIv) {
                    // The order is to close the authorization page, clear any loading indicator,
                    // and then show LUA, so the user lands on the account login screen.
                    SecVerify.finishOAuthPage();
                    LoadingUtil.hideLoading();
                    LUA.show(activity);
                }
            }
        });

        // A 160dp by 1px view, centred 70dp from the top, which sits between the number area and
        // the guest link.
        View basView = new View(activity);
        RelativeLayout.LayoutParams basViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        basViewLayout.topMargin = DensityUtil.dip2px(70f);
        basViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        basViewLayout.width = DensityUtil.dip2px(160f);
        basViewLayout.height = 1;
        basView.setLayoutParams(basViewLayout);

        // The guest-registration link is centred 110dp from the top, below that thin line.
        TextView guestTv = new TextView(activity);
        guestTv.setText("游客注册登录");
        guestTv.setTextColor(activity.getResources().getColor(R.color.dy_theme_blue));
        guestTv.setTextSize(16);
        RelativeLayout.LayoutParams guestTvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guestTvLayout.topMargin = DensityUtil.dip2px(110f);
        guestTvLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        guestTv.setLayoutParams(guestTvLayout);

        ImageView arrowIv = new ImageView(activity);
        arrowIv.setImageResource(R.drawable.dy_sdk_login_arrow_down);
        RelativeLayout.LayoutParams arrowIvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowIvLayout.topMargin = DensityUtil.dip2px(43f);
        arrowIvLayout.rightMargin = DensityUtil.dip2px(38f);
        arrowIvLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowIv.setLayoutParams(arrowIvLayout);

        // The bottom row sits 12dp above the bottom edge. The account icon is 16dp from the left
        // with its label at 33dp, and the phone icon is 75dp from the right with its label at
        // 16dp, so each label sits beside its icon. Each icon and label pair triggers the same
        // action.
        ImageView bottomAccountIv = new ImageView(activity);
        bottomAccountIv.setImageResource(R.drawable.dy_sdk_bottom_account);
        RelativeLayout.LayoutParams bottomAccountIvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomAccountIvLayout.bottomMargin = DensityUtil.dip2px(12f);
        bottomAccountIvLayout.leftMargin = DensityUtil.dip2px(16f);
        bottomAccountIvLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomAccountIv.setLayoutParams(bottomAccountIvLayout);

        TextView bottomAccountTv = new TextView(activity);
        bottomAccountTv.setText("设置密码注册");
        bottomAccountTv.setTextColor(activity.getResources().getColor(R.color.dy_theme_blue));
        bottomAccountTv.setTextSize(12);
        RelativeLayout.LayoutParams bottomAccountTvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomAccountTvLayout.bottomMargin = DensityUtil.dip2px(12f);
        bottomAccountTvLayout.leftMargin = DensityUtil.dip2px(33f);
        bottomAccountTvLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomAccountTv.setLayoutParams(bottomAccountTvLayout);

        ImageView bottomPhoneIv = new ImageView(activity);
        bottomPhoneIv.setImageResource(R.drawable.dy_sdk_bottom_phone);
        RelativeLayout.LayoutParams bottomPhoneIvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomPhoneIvLayout.bottomMargin = DensityUtil.dip2px(12f);
        bottomPhoneIvLayout.rightMargin = DensityUtil.dip2px(75f);
        bottomPhoneIvLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomPhoneIvLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomPhoneIv.setLayoutParams(bottomPhoneIvLayout);

        TextView bottomPhoneTv = new TextView(activity);
        bottomPhoneTv.setText("验证码登录");
        bottomPhoneTv.setTextColor(activity.getResources().getColor(R.color.dy_theme_blue));
        bottomPhoneTv.setTextSize(12);
        RelativeLayout.LayoutParams bottomPhoneTvLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomPhoneTvLayout.bottomMargin = DensityUtil.dip2px(12f);
        bottomPhoneTvLayout.rightMargin = DensityUtil.dip2px(16f);
        bottomPhoneTvLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomPhoneTvLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomPhoneTv.setLayoutParams(bottomPhoneTvLayout);

        List<View> customViewList = new ArrayList<>();
        customViewList.add(basView);
        customViewList.add(guestTv);
        customViewList.add(bottomAccountIv);
        customViewList.add(bottomAccountTv);
        customViewList.add(bottomPhoneIv);
        customViewList.add(bottomPhoneTv);

        // Views are matched by reference. Each branch opens the chosen alternative screen first,
        // then hides loading and closes the authorization page.
        CustomUIRegister.addCustomizedUi(customViewList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                if (view == guestTv) {
                    //游客
                    QRA.show(activity);
                    LoadingUtil.hideLoading();
                    SecVerify.finishOAuthPage();
                } else if (view == bottomAccountIv || view == bottomAccountTv) {
                    //账号
                    PRA.show(activity);
                    LoadingUtil.hideLoading();
                    SecVerify.finishOAuthPage();
                } else if (view == bottomPhoneIv || view == bottomPhoneTv) {
                    //手机号
                    LPA.launch(activity);
                    LoadingUtil.hideLoading();
                    SecVerify.finishOAuthPage();
                }
            }
        });
        // Dialog-style authorization page, 280 wide and 320 high. The number sits at offset 30,
        // the slogan at 75, the login button (220x40) at 160 and the agreement at 210, so they
        // stack in that order from the top. A mask tap does not close it, the agreement checkbox
        // starts checked, and transition animations are off.
        UiSettings uiSettings = new UiSettings.Builder()
                .setDialogMaskBackgroundClickClose(false)//点击蒙层是否关闭授权页
                .setLogoHidden(true)
                .setNavCloseImgHidden(true)
                .setDialogTheme(true)
                .setDialogAlignBottom(false)
                .setLoginBtnTextId("本机号码一键登录")
                .setLoginBtnOffsetY(160)
                .setLoginBtnHeight(40)
                .setLoginBtnWidth(220)
                .setLoginBtnImgId(R.drawable.dy_sdk_blue_c_22_bg)
                .setNumberSizeId(30)
                .setNumberColorId(R.color.dy_theme_blue)
                .setNumberOffsetY(30)
                .setSloganOffsetY(75)
                .setSloganTextSize(14)
                .setSloganTextColor(R.color.dy_theme_grey_light)
                .setSwitchAccHidden(true)
                .setDialogWidth(280)
                .setDialogHeight(320)
                .setAgreementBaseTextColorId(R.color.dy_theme_grey_light)
                .setAgreementColorId(R.color.dy_theme_grey_dark)
                .setCusAgreementNameId1("星途用户服务协议")
                .setCusAgreementUrl1(HttpUrl.getUrlWithHost("/member/agree"))
                .setAgreementGravityLeft(true)
                .setCheckboxImgId(R.drawable.dy_protocol_checkbox)
                .setBackgroundImgId(R.drawable.dy_white_c_6_bg)
                .setAgreementTextSize(11)
                .setAgreementOffsetY(210)
                .setCheckboxDefaultState(true)
                .setFinishActivityTransitionAnim(0, 0)
                .setTranslateAnim(false)
                .build();
        // The settings and the auto-finish flag are applied before verify starts, so they take
        // effect for this run.
        SecVerify.setUiSettings(uiSettings);
        SecVerify.otherLoginAutoFinishOAuthPage(true);

        // This loading message covers number identification. Every VerifyCallback branch either
        // hides it or replaces it with a new message.
        LoadingUtil.showLoading(activity, "正在识别手机号中...");
        SecVerify.verify(new VerifyCallback() {

            @Override
            public void onOtherLogin() {
                // Only hides loading, because the custom click listeners above have already opened
                // the next screen and closed the page.
                LoadingUtil.hideLoading();
            }

            @Override
            public void onUserCanceled() {
                LoadingUtil.hideLoading();
                // A user cancel returns to LUA, the same screen the custom back icon opens.
                LUA.show(activity);
            }

            @Override
            public void onComplete(VerifyResult verifyResult) {
                // Replaces the loading message for the login step. Operator, opToken and token are
                // copied into DyMobVerifyResult so DyMobApi can resolve the phone number.
                LoadingUtil.showLoading(activity, "正在登陆");
                DyMobVerifyResult result = new DyMobVerifyResult();
                result.setOperator(verifyResult.getOperator());
                result.setOpToken(verifyResult.getOpToken());
                result.setToken(verifyResult.getToken());
                DyMobApi.getPhoneNum(activity, result, new OnPhoneCallback() {
                    @Override
                    public void onSuccess(String phone) {
                        // Loading stays visible here; LoginCallbackImpl receives the activity and
                        // a null dialog and handles the login outcome.
                        new DyApi().reqMobPhoneLogin(phone, new LoginCallbackImpl(activity, null));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LoadingUtil.hideLoading();
                        // The code and message are joined with no separator; for example, code
                        // 1001 with message "x" shows "1001x". The user is then sent to LPA.
                        ToastUtils.showShort(code + msg);
                        LPA.launch(activity);
                    }
                });
            }

            @Override
            public void onFailure(VerifyException e) {
                // Logs the SecVerify error code and message under the tag "json", then falls back
                // to LPA like the other failure branch.
                Log.i("json", "mob = " + e.getCode() + e.getMessage());
                LoadingUtil.hideLoading();
                LPA.launch(activity);
            }

        });
    }


}
