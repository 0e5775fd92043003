/*
 * Shows a dialog that cannot be cancelled, with a message and one button whose label and click
 * action both come from the same code string. The static show method builds the dialog and passes
 * it to DialogUtils.showDialogSafely. onCreate then inflates the layout and wires the button, and
 * a click either opens VRN with mode 1 or 2, ends the game through OpenApiManager.forceExit, or
 * just dismisses the dialog.
 */
package com.melvilia.gamesdk.indulge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.ui.register.VRN;

public class IndulgeDialog extends BaseDialog {
    private String message;
    private TextView messageTv;
    private Button confirmTv;
    private String code;
    private ImageView closeIv;
    private Activity activity;


    public IndulgeDialog(Activity activity, String code, String message) {
        // The style is looked up by name at runtime through RUtils, so the host app's resources
        // must define "DyDialogStyle".
        super(activity, RUtils.getStyleId(activity, "DyDialogStyle"));
        this.code = code;
        this.message = message;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getLayoutId(getContext(), "dy_indulge_dialog"));
        // The back key and outside touches cannot close the dialog, and the close icon is hidden,
        // so the button is the only way to leave it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initView() {
        messageTv = findId("message_tv");
        confirmTv = findId("confirm_tv");
        closeIv = findId("close_iv");
        closeIv.setVisibility(View.GONE);
        messageTv.setText(message);
        // Labels are grouped by falling through. 50000, 50005, 50008 and 50009 get "去实名认证", 50001
        // and 50002 get "退出游戏", and any other code gets "我知道了". The click switch below must keep
        // the same grouping, or a button would say one thing and do another.
        switch (code) {
            case "50000":

            case "50005":

            case "50008":

            case "50009":
                confirmTv.setText("去实名认证");
                break;
            case "50001":

            case "50002":

                confirmTv.setText("退出游戏");
                break;
            default:
                confirmTv.setText("我知道了");
                break;
        }
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code) {
                    // 50000 shares the verification label but opens VRN with 2, while 50005, 50008
                    // and 50009 pass 1.
                    case "50000":
                        dismiss();
                        VRN.show(activity, 2);
                        break;
                    case "50001":

                    case "50002":
                        //退出游戏
                        dismiss();
                        OpenApiManager.getInstance().forceExit();
                        break;
                    case "50005":
                        //去实名认证
                        dismiss();
                        VRN.show(activity, 1);
                        break;
                    case "50008":

                    case "50009":
                        //去实名认证
                        dismiss();
                        VRN.show(activity, 1);
                        break;
                    default:
                        dismiss();
                        break;
                }

            }
        });
    }

    private void initData() {
        // Sets the same text that initView already set, so the message shown is always the
        // constructor argument.
        messageTv.setText(message);
    }

    /**
     * Returns the instance so the caller can keep a handle on the dialog.
     */
    public static IndulgeDialog show(Activity activity, String code, String message) {
        IndulgeDialog dialog = new IndulgeDialog(activity, code, message);
        DialogUtils.showDialogSafely(activity, dialog);
        return dialog;
    }
}
