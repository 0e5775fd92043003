/*
 * Looks up resource ids by name and type with getIdentifier in the running app's package, so
 * layouts and views are found without generated R constants; an unknown name gives 0.
 */
package com.melvilia.dyhelper.sdk.utils;

import android.content.Context;

/**
 * 按名字取资源id
 */
public class RS {
    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, name, "mipmap");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        // Uses context.getPackageName(), so the resources must be merged into the running app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
