/* Stand-in for MobTech SecVerify's CustomUIRegister: holds the views for the next auth page (see SecVerify). */
package com.mob.secverify;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomUIRegister {
    static List<View> titleViews = new ArrayList<>();
    static CustomViewClickListener titleListener;
    static List<View> views = new ArrayList<>();
    static CustomViewClickListener listener;

    public static void addTitleBarCustomizedUi(List<View> list, CustomViewClickListener clickListener) {
        titleViews = list;
        titleListener = clickListener;
    }

    public static void addCustomizedUi(List<View> list, CustomViewClickListener clickListener) {
        views = list;
        listener = clickListener;
    }
}
