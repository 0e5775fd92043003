/*
 * Tests DyMobApi and its store classes without dialogs, against a fresh StubServer per test. init
 * asks /auth/search_device_code for the phones filed under this device code. It stores them
 * StringCodec-encoded in preferences under mob_phone_number_list and in a file on external
 * storage; the history getters read them back newest first and fall back to the file.
 * canUseMobVerify, getPhoneNum and uploadMobData are checked against the server's answers and
 * against PhoneHistory.verifyMode.
 */
package com.melvilia.mobhelper;

import static com.melvilia.TestUtils.await;
import static com.melvilia.TestUtils.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;
import com.melvilia.mobhelper.store.AppInfo;
import com.melvilia.mobhelper.store.PhoneHistory;
import com.melvilia.mobhelper.store.PrefsHelper;
import com.melvilia.mobhelper.store.StringCodec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubs.MobRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DyMobApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        // These maps are static and would otherwise carry one test's keys and phones into the
        // next.
        MobRoutes.closedKeys.clear();
        MobRoutes.devicePhones.clear();
        // canUseMobVerify asks about this static key; setting it to k2 later flips the answer.
        DyMobApi.mobAppKey = "k1";
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void initSavesThePhonesOfThisDeviceCode() throws Exception {
        MobRoutes.devicePhones.put(AppInfo.getDeviceCode(app), Arrays.asList("13800000001", "13800000002"));
        DyMobApi.init(app, "k1", "s1");
        await(() -> DyMobApi.hasMobHistory(app));
        // Stored oldest first and listed newest first: the server's 01, 02 becomes [02, 01].
        assertEquals(Arrays.asList("13800000002", "13800000001"), DyMobApi.getHistoryPhoneList(app));
        String stored = StringCodec.encode("13800000001,13800000002");
        assertEquals(stored, PrefsHelper.getString(app, "mob_phone_number_list", ""));
        // The file copy holds the same encoded string as the preference.
        assertEquals(stored, new String(Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory() + "/com.melvilia.dysdk/mob"))));
        assertEquals("k1", stub.last("/auth/search_device_code").get("pb_app_id"));
    }

    @Test
    public void initAsksNothingWithoutKeyOrWithHistory() throws Exception {
        // Removes Mob-AppKey from the manifest meta-data, so the empty key below is the only key
        // there is.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("Mob-AppKey");
        DyMobApi.init(app, "", "");
        ShadowLooper.idleMainLooper();
        // With a saved number, init with a valid key must not ask the server either.
        PhoneHistory.addPhoneHistory(app, "13800000003");
        DyMobApi.init(app, "k1", "s1");
        ShadowLooper.idleMainLooper();
        // Cleared in both places, since the list falls back to the file when the preference is
        // empty.
        PrefsHelper.putString(app, "mob_phone_number_list", "");
        new File(Environment.getExternalStorageDirectory() + "/com.melvilia.dysdk/mob").delete();
        DyMobApi.init(app, "k3", "s3");
        await(() -> stub.last("/auth/search_device_code") != null);
        // A single request, carrying k3, proves the first two init calls sent nothing.
        assertEquals(1, count(stub, "/auth/search_device_code"));
        assertEquals("k3", stub.last("/auth/search_device_code").get("pb_app_id"));
    }

    @Test
    public void canUseMobVerifyFollowsTheServerAndFailsToZero() throws Exception {
        MobRoutes.closedKeys.add("k2");
        // -1 marks a slot not yet answered; answers are 0 or 1.
        int[] got = {-1, -1, -1};
        DyMobApi.canUseMobVerify(app, r -> got[0] = r);
        await(() -> got[0] >= 0);
        DyMobApi.mobAppKey = "k2";
        DyMobApi.canUseMobVerify(app, r -> got[1] = r);
        await(() -> got[1] >= 0);
        stub.stop();
        DyMobApi.canUseMobVerify(app, r -> got[2] = r);
        await(() -> got[2] >= 0);
        // Open key gives 1, closed key 0, unreachable server 0.
        assertEquals("1,0,0", got[0] + "," + got[1] + "," + got[2]);
        // Restarted so tearDown has a running server to stop.
        stub = StubServer.start();
    }

    @Test
    public void getPhoneNumResolvesTheTokenOrGivesCodeAndMessage() throws Exception {
        String[] got = new String[2];
        DyMobApi.getPhoneNum(app, result("cmcc", "token:13900000001"), callback(got, 0));
        // "forged" is not of the form token:<number>, so the server refuses it and the slot gets
        // code and message joined.
        DyMobApi.getPhoneNum(app, result("ctcc", "forged"), callback(got, 1));
        await(() -> got[0] != null && got[1] != null);
        assertEquals("13900000001", got[0]);
        assertEquals("1002token 无效", got[1]);
        // Only the resolved number enters history.
        assertEquals(Arrays.asList("13900000001"), DyMobApi.getHistoryPhoneList(app));
        assertEquals(1, PhoneHistory.verifyMode);
    }

    @Test
    public void historyIsNewestFirstAndFallsBackToTheFile() {
        PhoneHistory.addPhoneHistory(app, "13800000001");
        PhoneHistory.addPhoneHistory(app, "13800000002");
        // Re-adding moves 01 to newest: stored 01,02 becomes 02,01, listed as [01, 02].
        PhoneHistory.addPhoneHistory(app, "13800000001");
        // With the preference blanked, the list below comes from the file copy.
        PrefsHelper.putString(app, "mob_phone_number_list", "");
        assertEquals(Arrays.asList("13800000001", "13800000002"), DyMobApi.getHistoryPhoneList(app));
        assertTrue(DyMobApi.hasMobHistory(app));
        // Saving an empty list clears the file too, since hasMobHistory turns false.
        PhoneHistory.savePhoneHistory(app, Arrays.asList());
        assertFalse(DyMobApi.hasMobHistory(app));
    }

    @Test
    public void uploadMobDataSendsThePhoneAndVerifyMode() throws Exception {
        PhoneHistory.verifyMode = 3;
        DyMobApi.uploadMobData(app, "13700000001");
        // uploadMobData sets verifyMode to 2 before returning, while the request carries the
        // earlier value 3.
        assertEquals(2, PhoneHistory.verifyMode);
        await(() -> stub.last("/auth/upload_info") != null);
        assertEquals("13700000001", stub.last("/auth/upload_info").get("mobile"));
        assertEquals("3", stub.last("/auth/upload_info").get("verify_mode"));
        // The stub files the uploaded phone under the device code, where init later looks.
        assertEquals(Arrays.asList("13700000001"), MobRoutes.devicePhones.get(AppInfo.getDeviceCode(app)));
    }

    @Test
    public void setOAIDIsSentInDeviceIds() throws Exception {
        DyMobApi.setOAID(app, "oaid-42");
        DyMobApi.uploadMobData(app, "13700000002");
        await(() -> stub.last("/auth/upload_info") != null);
        // device_ids is a JSON string inside the form, with the OAID under "oaid".
        assertEquals("oaid-42", new JSONObject(stub.last("/auth/upload_info").get("device_ids")).getString("oaid"));
        assertFalse(stub.last("/auth/upload_info").get("device_code").isEmpty());
    }

    /**
     * opToken is the same for every call; only operator and token vary.
     */
    private static DyMobVerifyResult result(String operator, String token) {
        DyMobVerifyResult result = new DyMobVerifyResult();
        result.setOperator(operator);
        result.setOpToken("op");
        result.setToken(token);
        return result;
    }

    /**
     * Both outcomes land as text in one slot: the phone on success, the code directly followed by
     * the message on failure.
     */
    private static OnPhoneCallback callback(String[] got, int i) {
        return new OnPhoneCallback() {
            @Override
            public void onSuccess(String phone) {
                got[i] = phone;
            }

            @Override
            public void onFailure(int code, String msg) {
                got[i] = code + msg;
            }
        };
    }
}
