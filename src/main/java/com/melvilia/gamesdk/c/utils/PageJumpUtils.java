/*
 * Opens a URL in whichever app handles ACTION_VIEW, and ignores null or empty URLs.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class PageJumpUtils {

    public static void jump(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app matching the URL are printed and swallowed.
            e.printStackTrace();
        }
    }
}
