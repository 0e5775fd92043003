/*
 * Shows dialogs only while their activity is still alive. showTwoButtonDialog builds a
 * non-cancelable confirm dialog whose buttons forward to plain View click listeners, then hands it
 * to showDialogSafely, which skips it when the activity is finishing.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * 页面已结束时不再弹出
     */
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        // A null activity or dialog, or an activity that is already finishing, makes this return
        // without showing anything.
        if (activity == null || activity.isFinishing() || dialog == null) {
            return;
        }
        // Any exception from show() is printed and swallowed, so callers never see a failure here.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTwoButtonDialog(Activity activity, String message, String positiveText, String negativeText,
                                           final View.OnClickListener onPositive, final View.OnClickListener onNegative) {
        // setCancelable(false) means the back key and outside taps cannot close it, so one of the
        // two buttons must be pressed; AlertDialog buttons close the dialog after their handler
        // runs.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onPositive != null) {
                            // The forwarded listener receives null instead of a View, so it must
                            // not read its argument.
                            onPositive.onClick(null);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNegative != null) {
                            onNegative.onClick(null);
                        }
                    }
                })
                .create();
        showDialogSafely(activity, dialog);
    }
}
