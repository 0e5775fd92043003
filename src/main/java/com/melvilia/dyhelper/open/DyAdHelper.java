/*
 * Public entry point for the host game. getApi lazily creates one DyAdHelper, and each of its
 * methods passes its arguments unchanged to OpenHelper.getInstance(), so all setup state and work
 * live behind that call.
 */
package com.melvilia.dyhelper.open;

import android.app.Activity;
import android.app.Application;

import com.melvilia.dyhelper.sdk.OpenHelper;

import java.util.Map;

public class DyAdHelper implements IDyAdHelper {

    /**
     * Kept once created so later getApi calls return the same object; because it is public,
     * outside code can also read or replace it.
     */
    public static DyAdHelper instance;

    /**
     * Creates the instance on the first call and returns it on later calls.
     */
    public static IDyAdHelper getApi() {
        if (instance == null) {
            instance = new DyAdHelper();
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        OpenHelper.getInstance().init(application);
    }

    /**
     * Overload that also passes a name and key to the delegate; the shorter init passes only the
     * application.
     */
    @Override
    public void init(Application application,String name,String key) {
        OpenHelper.getInstance().init(application, name, key);
    }

    @Override
    public void onCreate(Activity activity) {
        OpenHelper.getInstance().onCreate(activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        OpenHelper.getInstance().onDestroy(activity);
    }

    @Override
    public void uploadRoleInfo(String data) {
        OpenHelper.getInstance().uploadRoleInfo(data);
    }

    @Override
    public void uploadRoleInfo(DyAdRoleInfo info) {
        OpenHelper.getInstance().uploadRoleInfo(info);
    }

    @Override
    public void updateInfo() {
        OpenHelper.getInstance().updateInfo();
    }

    @Override
    public void updateInfo(Map<String, Double> map) {
        OpenHelper.getInstance().updateInfo(map);
    }

    @Override
    public void getAward() {
        OpenHelper.getInstance().getAward();
    }

    @Override
    public void setGameUserId(String userId) {
        OpenHelper.getInstance().setGameUserId(userId);
    }
}
