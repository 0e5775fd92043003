/*
 * Base dialog that takes its theme and view ids by resource name through RUtils, and keeps the
 * Activity it was created with.
 */
package com.melvilia.gamesdk.c.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melvilia.gamesdk.c.utils.RUtils;

public class BaseDialog extends Dialog {
    private Activity activity;

    public BaseDialog(Activity activity) {
        // The style is looked up by name at runtime rather than as a compiled R constant.
        this(activity, RUtils.getStyleId(activity, "DyDialogStyle"));
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    /**
     * The generic return is an unchecked cast, so asking for the wrong view type fails with
     * ClassCastException at the caller.
     */
    public <T extends View> T findId(String idName) {
        return findViewById(RUtils.getId(getContext(), idName));
    }

    public int findLayoutId(String layoutName) {
        return RUtils.getLayoutId(getContext(), layoutName);
    }

    /**
     * Taken from the stored Activity, not from the dialog's themed context.
     */
    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }
}
