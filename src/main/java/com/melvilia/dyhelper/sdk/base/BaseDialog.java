/*
 * Shared base for the helper's dialogs: onCreate sets up a borderless window, and subclasses then
 * call setContentView(findLayoutId(...)) and look up views by resource name instead of generated R
 * constants.
 */
package com.melvilia.dyhelper.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.melvilia.dyhelper.sdk.utils.RS;

/**
 * 小助手弹窗基类：无标题、透明背景，按名字取布局和控件
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set; subclasses call
        // super.onCreate before setContentView, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public int findLayoutId(String layoutName) {
        return RS.getLayoutId(getContext(), layoutName);
    }

    /**
     * The generic return is unchecked, so assigning to the wrong view type fails with
     * ClassCastException at the caller.
     */
    public <T extends View> T findViewById(String idName) {
        return findViewById(RS.getId(getContext(), idName));
    }
}
