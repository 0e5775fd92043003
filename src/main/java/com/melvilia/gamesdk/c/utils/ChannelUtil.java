/*
 * Returns the channel from the DY-Channel meta-data entry, or an empty string when it is absent.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

public class ChannelUtil {

    /**
     * 渠道号：manifest 的 meta-data DY-Channel
     */
    public static String getMelviLiaSdkChannel(Context context) {
        return CommonUtils.getMetaData("DY-Channel");
    }
}
