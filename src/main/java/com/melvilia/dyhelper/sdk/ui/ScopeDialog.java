/*
 * Shows a dialog with a message and one button that dismisses it. The static show returns early
 * for a null or finishing activity, then posts to the UI thread to log a try-play event and create
 * and show the dialog. The message text size is chosen from its length.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvilia.dyhelper.sdk.api.EventApi;
import com.melvilia.dyhelper.sdk.base.BaseDialog;

/**
 * 范围弹窗
 */
public class ScopeDialog extends BaseDialog {
    public String message;
    public TextView scopeTv;
    public TextView iKnowTv;

    public Handler handler = new Handler();

    public ScopeDialog(@NonNull Activity context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_helper_play_scope_layout"));
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // A null or empty message counts as length 0, so it gets the larger size.
        int length = !TextUtils.isEmpty(message) ? message.length() : 0;
        // Example: a 30-character message is set to 14 sp, and a 10-character one to 18 sp.
        if (length >= 25) {
            scopeTv.setTextSize(14);
        } else {
            scopeTv.setTextSize(18);
        }
        scopeTv.setText(message);
    }

    private void initListener() {
        iKnowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        scopeTv = findViewById("dy_helper_range_tv");
        iKnowTv = findViewById("dy_helper_i_know_tv");
    }

    public static void show(final Activity activity, final String message) {
        try {
            if (activity == null || activity.isFinishing())
                return;
            // Posting with runOnUiThread lets show be called from any thread, because the dialog
            // must be built and shown on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventApi.onEvent(activity, EventApi.HELPER_TRY_PLAY_POPUP);
                    new ScopeDialog(activity, message).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
