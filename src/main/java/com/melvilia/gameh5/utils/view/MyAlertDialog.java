/*
 * Builds and shows a dialog in code, with no layout resource. The dialog holds a message and up to
 * two buttons, and each button dismisses it before running its listener. The Builder gathers the
 * text and listeners, and show() assembles the views and displays them right away.
 */
package com.melvilia.gameh5.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：一段消息和确定/取消两个按钮，点按钮后关闭
 */
public class MyAlertDialog extends Dialog {

    public MyAlertDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder so calls can be chained before show().
     */
    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Passing null text leaves the button out entirely; a null listener still gives a button
         * that only closes the dialog.
         */
        public Builder setOnPositiveListener(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnNegativeListener(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on every call, so calling it twice shows two dialogs.
         */
        public MyAlertDialog show() {
            MyAlertDialog dialog = new MyAlertDialog(context);
            // Converts 16dp to pixels, e.g. density 3.0 gives 48px of padding on each side.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            TextView messageTv = new TextView(context);
            messageTv.setTextColor(Color.DKGRAY);
            messageTv.setTextSize(16);
            // A null message leaves the TextView empty.
            messageTv.setText(message);
            root.addView(messageTv);
            LinearLayout buttons = new LinearLayout(context);
            // END gravity pushes the buttons to the trailing edge of the row.
            buttons.setGravity(Gravity.END);
            root.addView(buttons);
            // The negative button is added first, so it sits before the positive one in the row.
            addButton(dialog, buttons, negativeText, negativeListener, Color.GRAY);
            addButton(dialog, buttons, positiveText, positiveListener, Color.rgb(0x1E, 0x88, 0xE5));
            dialog.setContentView(root);
            dialog.show();
            return dialog;
        }

        private void addButton(final Dialog dialog, LinearLayout parent, String text, final View.OnClickListener listener, int color) {
            // Only null skips the button; an empty string still adds a blank, clickable button.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setTextColor(color);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closed.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            parent.addView(button);
        }
    }
}
