/*
 * Shows previously used phone numbers in a popup list sized to its content, reading them once when
 * it is constructed. The number the user picks goes to the listener passed to
 * setOnAccountListener.
 */
package com.melvilia.gamesdk.c.utils.mob;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.mobhelper.openapi.DyMobApi;

/**
 * 手机号下拉列表
 */
public class MobPop extends PopupWindow {
    private MobAdapter adapter;

    public MobPop(Activity activity) {
        super(activity);
        ListView listView = new ListView(activity);
        // The history is read only here, so later changes need a new popup.
        adapter = new MobAdapter(activity, DyMobApi.getHistoryPhoneList(activity));
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the list an opaque white backing; together with setOutsideTouchable, a touch
        // outside the popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    public void setOnAccountListener(MobAdapter.OnAccountListener listener) {
        adapter.listener = listener;
    }
}
