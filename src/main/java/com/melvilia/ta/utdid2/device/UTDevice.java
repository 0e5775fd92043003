/*
 * Returns a 32-character hex id made from a random UUID with its dashes removed. It is generated
 * on the first call and saved in the "utdid" preferences file, and later calls read it back.
 */
package com.melvilia.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

//本次安装的设备标识，生成后保存不变
public class UTDevice {

    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String id = sp.getString("utdid", "");
        // The method is synchronized, so two concurrent first calls cannot both generate and save
        // different ids.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
