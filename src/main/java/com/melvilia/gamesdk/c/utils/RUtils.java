/*
 * Looks up resource ids by name and type within the host app's package, so SDK layouts, ids and
 * styles must be merged into that app.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

/**
 * 按名字查资源 id
 */
public class RUtils {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
