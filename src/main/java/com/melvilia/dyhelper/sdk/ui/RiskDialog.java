/*
 * Shows a dialog with a caller-supplied risk message. The static show records a popup event and
 * passes a new instance to DialogSafeUtils. onCreate sets the layout, then binds views, then sets
 * the message and listeners, which both need the bound views. The close icon and the acknowledge
 * text both dismiss the dialog, and the kefu text shows or hides the tips text.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvilia.dyhelper.sdk.api.EventApi;
import com.melvilia.dyhelper.sdk.base.BaseDialog;
import com.melvilia.dyhelper.sdk.utils.DialogSafeUtils;

public class RiskDialog extends BaseDialog {
    public String message;

    public ImageView closeIv;
    public TextView iKnowTv;
    public TextView messageTv;
    public TextView tipsTv;
    public TextView kefuTv;

    public RiskDialog(@NonNull Activity context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_helper_risk_layout"));
        initView();
        initData();
        initListener();
    }

    private void initData() {
        messageTv.setText(message);
    }

    private void initListener() {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iKnowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips tipsTv between VISIBLE and GONE; its state on first display comes
                // from the layout.
                if (tipsTv.getVisibility() == View.VISIBLE)
                    tipsTv.setVisibility(View.GONE);
                else
                    tipsTv.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView() {
        closeIv = findViewById("dy_helper_close_iv");
        iKnowTv = findViewById("dy_helper_i_know_tv");
        messageTv = findViewById("dy_helper_message_tv");
        tipsTv = findViewById("dy_helper_tips_tv");
        kefuTv = findViewById("dy_helper_kefu_tv");
    }

    public static void show(final Activity activity, String message) {
        // The event is sent before the dialog is handed to showDialogSafely.
        EventApi.onEvent(activity, EventApi.HELPER_DEVICE_RISK_POPUP);
        DialogSafeUtils.showDialogSafely(activity, new RiskDialog(activity, message));
    }
}
