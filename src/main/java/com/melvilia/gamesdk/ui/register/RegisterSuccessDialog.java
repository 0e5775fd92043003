/*
 * Shows a non-cancelable dialog after a quick registration, filling it with the app icon, the app
 * name, the new username and password, and a styled tip. The constructor only stores the
 * credentials. onCreate sets the layout, then initView finds the views and wires the buttons, and
 * initData fills them. Both buttons capture the rendered layout as a bitmap and save it through
 * ImageUtils. The play button then also dismisses the dialog, reports the login to the game
 * through OpenApiManager, and calls VRN.show with the activity and 1.
 */
package com.melvilia.gamesdk.ui.register;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.ImageUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;

public class RegisterSuccessDialog extends BaseDialog {
    private TextView usernameTv;
    private TextView passwordTv;
    private TextView tipsTv;
    private TextView playGameTv;
    private TextView savePhotoTv;
    /**
     * The root view whose drawing cache becomes the saved picture, so the image holds whatever
     * this layout is showing when a button is tapped.
     */
    private View parentLayout;

    /**
     * Kept from the constructor until initData writes them into the text views.
     */
    private String username;
    private String password;

    private ImageView iconIv;
    private TextView titleTv;

    public RegisterSuccessDialog(Activity activity, String username, String password) {
        super(activity);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is resolved by name at runtime, and every findId lookup in initView depends
        // on it being set first.
        setContentView(RUtils.getLayoutId(getApplicationContext(), "dy_register_success_layout"));
        // 禁止点击空白处关闭弹窗
        setCancelable(false);

        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        parentLayout = findId("parent_layout");
        usernameTv = findId("username_tv");
        passwordTv = findId("password_tv");
        tipsTv = findId("tips_tv");

        playGameTv = findId("play_game_tv");
        savePhotoTv = findId("save_photo_tv");

        iconIv = findId("dy_icon_iv");
        titleTv = findId("dy_title_tv");

        // 立即游戏
        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A capture or save failure is only printed, so the dismiss, the game callback and
                // the follow-up dialog still run.
                try {
                    // The cache has to be enabled and built before getDrawingCache can return a
                    // bitmap of the current rendering.
                    parentLayout.setDrawingCacheEnabled(true);
                    parentLayout.buildDrawingCache();
                    parentLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap photo = parentLayout.getDrawingCache();//获取缓存Bitmap：
                    ImageUtils.saveBitmap(getApplicationContext(), photo);
                    ToastUtils.showShort("账号密码已保存到相册");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 关闭弹窗
                dismiss();

                // 登录成功回调游戏
                String dataStr = OpenApiManager.getInstance().getQuickRegisterString();
                // The game hears about the login only after the dialog is dismissed, using the
                // quick-register data string from OpenApiManager.
                OpenApiManager.getInstance().onLoginCallback(dataStr);

                // 默认打开一个弹窗
                VRN.show(getActivity(), 1);
            }
        });

        savePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same capture steps as the play button, but it leaves the dialog open
                // and does not notify the game.
                parentLayout.setDrawingCacheEnabled(true);
                parentLayout.buildDrawingCache();
                parentLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                Bitmap photo = parentLayout.getDrawingCache();//获取缓存Bitmap：
                ImageUtils.saveBitmap(getApplicationContext(), photo);
                ToastUtils.showShort("账号密码已保存到相册");
            }
        });
    }

    private void initData() {
        // The app icon is set as the view's background drawable, not as its image source.
        iconIv.setBackground(CommonUtils.getAppIcon(getApplicationContext()));
        titleTv.setText(CommonUtils.getAppName());

        usernameTv.setText(username);
        passwordTv.setText(password);

        String tips = "您使用的是快速账号，建议保存账号或<font color='#00B9FF'><u>绑定手机号码</u></font>，避免游戏账号丢失造成损失";
        // Html.fromHtml turns the font colour and underline markup around the phone-binding phrase
        // into styled text.
        tipsTv.setText(Html.fromHtml(tips));
    }

    /**
     * Static entry point that builds the dialog and hands it to DialogUtils.showDialogSafely.
     */
    public static void show(Activity activity, String username, String password) {
        BaseDialog dialog = new RegisterSuccessDialog(activity, username, password);
        DialogUtils.showDialogSafely(activity, dialog);
    }
}
