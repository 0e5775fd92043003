/*
 * Contract that game code uses through DyAdHelper.getApi. It groups setup, activity lifecycle
 * hooks and the reporting of role and progress data behind one interface.
 */
package com.melvilia.dyhelper.open;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public interface IDyAdHelper {
    /**
     * 初始化
     * @param application
     */
    void init(final Application application);
    void init(final Application application,String name,String key);
    void onCreate(final Activity activity);
    void onDestroy(final Activity activity);

    /**
     * 上传用户数据
     */
    void uploadRoleInfo(String data);

    void uploadRoleInfo(DyAdRoleInfo info);

    void updateInfo();

    void updateInfo(Map<String,Double> map);

    void getAward();

    void setGameUserId(String userId);
}
