/* Stand-in for MobTech's MobSDK (sign-in service, not served): keeps the context for SecVerify. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    /**
     * Ignores appKey and appSecret, unlike MobSDK, which registers the app with them.
     */
    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
