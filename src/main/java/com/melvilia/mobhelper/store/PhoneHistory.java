/*
 * Keeps phone numbers as one comma-joined string, encoded with StringCodec, in preferences under
 * mob_phone_number_list, and mirrors it to CheckTask's mob file. Reads use preferences first and
 * fall back to the file when preferences are empty. Numbers are stored oldest first and returned
 * newest first. verifyMode is shared static state: adding a number sets it to 1 and saving a
 * non-empty list sets it to 3, while DyMobApi.uploadMobData sends it and resets it to 2.
 */
package com.melvilia.mobhelper.store;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PhoneHistory {
    public static List<String> loadPhoneHistory(Context context) {
        List<String> list = new ArrayList<>();
        try {
            // The external file is a fallback, so history can still be read when the preference is
            // empty.
            String prefsValue = PrefsHelper.getString(context, "mob_phone_number_list", "");

            String encodedValue;

            if (!TextUtils.isEmpty(prefsValue)) {
                encodedValue = prefsValue;
            } else {
                encodedValue = CheckTask.loadMobValue();
            }

            String value = StringCodec.decode(encodedValue);

            if (!TextUtils.isEmpty(value)) {

                // Decoded "111,222,333" becomes [111, 222, 333] and then, after the reverse, [333,
                // 222, 111].
                list.addAll(Arrays.asList(value.split(",")));
                Collections.reverse(list);  //倒置集合存放的先后顺序
            }
        } catch (Exception e) {
            // On any exception the method returns whatever was collected so far, possibly an empty
            // list.
            e.printStackTrace();
        }
        return list;
    }

    public static void addPhoneHistory(Context context, String phone) {
        try {

            if (TextUtils.isEmpty(phone)) {
                return;
            }

            String prefsValue = PrefsHelper.getString(context, "mob_phone_number_list", "");
            String encodedValue;
            if (!TextUtils.isEmpty(prefsValue)) {
                encodedValue = prefsValue;
            } else {
                encodedValue = CheckTask.loadMobValue();
            }
            String value = StringCodec.decode(encodedValue);
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(value)) {

                list.addAll(Arrays.asList(value.split(",")));
                // Removing and re-adding moves a repeat to the newest position: stored "a,b,c"
                // plus b becomes "a,c,b", which loads as b, c, a.
                if (list.contains(phone)) { //如果存在则删除
                    list.remove(phone);
                }
            }
            list.add(phone);
            String result = StringCodec.encode(TextUtils.join(",", list));
            PrefsHelper.putString(context, "mob_phone_number_list", result);
            // Both stores are rewritten, so they hold the same encoded value after each add.
            CheckTask.saveMobValue(result);
            verifyMode = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存手机帐号列表
    public static void savePhoneHistory(Context context, List<String> list) {
        // An empty list is still written to both stores but leaves verifyMode unchanged.
        if (list.size() > 0) {
            verifyMode = 3;
        }
        String result = StringCodec.encode(TextUtils.join(",", list));
        PrefsHelper.putString(context, "mob_phone_number_list", result);
        CheckTask.saveMobValue(result);

    }

    public static int verifyMode = 2;

    public static boolean hasPhoneHistory(Context context) {
        // Decodes and splits the whole stored list on every call just to test whether it is empty.
        List<String> list = loadPhoneHistory(context);
        return list.size() > 0;

    }
}
