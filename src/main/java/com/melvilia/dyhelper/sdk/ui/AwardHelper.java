/*
 * Drives OpenHelper.getAward from a self-reposting main-thread Runnable; the daily count lives in
 * SharedPreferences, so it survives restarts, and a new date key starts again from zero.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.utils.FormatUtils;
import com.melvilia.dyhelper.sdk.utils.SPManager;

/**
 * 定时领奖：每 scanInterval 秒领一次，当天次数（scan_日期）达到 scanNums 后不再领
 */
public class AwardHelper {
    private static AwardHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scanTask;

    public static AwardHelper getInstance() {
        if (instance == null) {
            instance = new AwardHelper();
        }
        return instance;
    }

    public void startSchedule(final Context context, final int scanInterval, final int scanNums) {
        // Cancels the previous loop so repeated calls leave only one running; on the first call
        // scanTask is still null.
        handler.removeCallbacks(scanTask);
        scanTask = new Runnable() {
            @Override
            public void run() {
                String scanKey = "scan_" + FormatUtils.getTodayDate();
                int count = SPManager.getValueInt(context, scanKey, 0);
                if (count < scanNums) {
                    // The count is saved before getAward, so every attempt counts toward the cap
                    // whatever the award outcome.
                    SPManager.putValueInt(context, scanKey, count + 1);
                    OpenHelper.getInstance().getAward();
                }
                // Keeps reposting after the cap is reached, so awards resume the next day without
                // rescheduling; scanInterval 60 means a check every 60000 ms.
                handler.postDelayed(this, scanInterval * 1000L);
            }
        };
        // The first attempt comes one interval after scheduling, not immediately.
        handler.postDelayed(scanTask, scanInterval * 1000L);
    }
}
