/*
 * A dismiss-only dialog showing a title and message: the constructor stores the text, and onCreate
 * looks up the views by resource name and fills them. show creates and displays it only while the
 * activity is still alive.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvilia.dyhelper.sdk.base.BaseDialog;
import com.melvilia.dyhelper.sdk.utils.DialogSafeUtils;

public class BindFailDialog extends BaseDialog {
    /**
     * Read in onCreate, so changes before the first show take effect; later changes do not update
     * the views.
     */
    public String title;
    public String message;

    public BindFailDialog(@NonNull Activity context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_helper_bind_fail_layout"));
        TextView titleTv = findViewById("dy_helper_title_tv");
        TextView messageTv = findViewById("dy_helper_message_tv");
        titleTv.setText(title);
        messageTv.setText(message);
        findViewById("dy_helper_i_know_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the dialog even when the activity was finishing and nothing was shown, so callers
     * should not assume it is showing.
     */
    public static BindFailDialog show(Activity activity, String title, String message) {
        BindFailDialog dialog = new BindFailDialog(activity, title, message);
        DialogSafeUtils.showDialogSafely(activity, dialog);
        return dialog;
    }
}
