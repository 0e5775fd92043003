/*
 * Covers login and session handling through the SDK facade: accounts from a shared database,
 * manual and automatic login, input and server errors, logout, role uploads, the exit dialog and
 * settings that change request fields. Each test drives public api calls and the login screen,
 * then checks the event strings, the requests the server recorded and persisted state such as the
 * account database and shared preferences.
 */
package com.melvilia.gamesdk;

import static com.melvilia.TestUtils.await;
import static com.melvilia.TestUtils.count;
import static com.melvilia.TestUtils.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.view.RecommendDialog;
import com.melvilia.gamesdk.c.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.mobhelper.openapi.DyMobApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


public class LoginTest extends GameSdkTestBase {

    @Test
    public void onCreateTakesTheSharedAccountsAndPrefillsTheLastOne() throws Exception {
        // Builds the shared account table at SECOND_DB_PATH by hand; other02 gets a login_time 60
        // s in the future, above other01's 1, so it must be the most recent account after onCreate
        // reads the table.
        SQLiteDatabase second = SQLiteDatabase.openOrCreateDatabase(PathUtils.SECOND_DB_PATH, null);
        second.execSQL("CREATE TABLE IF NOT EXISTS account (username TEXT PRIMARY KEY, password TEXT, login_time INTEGER)");
        second.execSQL("INSERT OR REPLACE INTO account VALUES ('other01', 'pw0001', 1), ('other02', 'pw0002', ?)", new Object[]{System.currentTimeMillis() + 60000});
        api.onCreate(activity);
        assertEquals("other02", CommonUtils.readRecentAccount(app).getUsername());
        // other03 is added after onCreate with an even later time, yet the login screen must
        // prefill it with its password, so showing the screen reads the shared accounts again.
        second.execSQL("INSERT INTO account VALUES ('other03', 'pw0003', ?)", new Object[]{System.currentTimeMillis() + 120000});
        second.close();
        api.login(activity, false);
        LUA lua = shown(LUA.class);
        assertEquals("other03", text(lua, "account_et"));
        assertEquals("pw0003", text(lua, "password_et"));
    }

    @Test
    public void loginSavesTheAccountShowsThePosterOnceAndThenLogsInAutomatically() throws Exception {
        register("player01", "secret01");
        api.login(activity, true);
        LUA lua = shown(LUA.class);
        type(lua, "account_et", "player01");
        type(lua, "password_et", "secret01");
        click(lua, "login_tv");
        await(() -> shown(RecommendDialog.class) != null);
        // substring(8) drops the "success " prefix, leaving the JSON passed to onLoginSuccess.
        JSONObject result = new JSONObject(events.get(0).substring(8));
        assertEquals("0", result.getString("code"));
        assertEquals(DyUserInfo.getUserInfo().getUserId(), result.getString("userId"));
        assertTrue(result.getString("access_token").startsWith("t"));
        assertEquals("player01", AccountDbHelper.newInstance(app).findLastOne().getUsername());
        assertNull(shown(LUA.class));
        ImageView poster = view(shown(RecommendDialog.class), "poster_iv");
        await(() -> poster.getDrawable() instanceof BitmapDrawable);
        poster.performClick();
        assertEquals("http://wap.gamesite.example/news/1.html", org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getDataString());

        // The second login succeeds without the screen, and once its recommend request (the second
        // to that path) is answered no poster dialog shows, so the poster appears only after the
        // first login.
        api.login(activity, true);
        await(() -> events.size() == 2);
        assertTrue(events.get(1).startsWith("success"));
        assertNull(shown(LUA.class));
        answered("/popup/recommend", 1);
        assertNull(shown(RecommendDialog.class));
    }

    @Test
    public void wrongPasswordEmptyFieldsAndMissingAppIdStopTheLogin() throws Exception {
        register("player02", "secret02");
        api.login(activity, false);
        LUA lua = shown(LUA.class);
        type(lua, "account_et", "player02");
        // Without a password the check fails locally with a toast before any request. The wrong
        // password reaches the server, whose error becomes a toast while no callback fires and the
        // screen stays open.
        click(lua, "login_tv");
        assertEquals("请输入密码", toast());
        type(lua, "password_et", "wrong");
        click(lua, "login_tv");
        answered("/member/login", 0);
        assertEquals("(1002)密码错误", toast());
        assertTrue(events.isEmpty());
        assertTrue(lua.isShowing());

        // Removing the DY-AppId meta-data makes the next login stop with a toast and no login
        // screen.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("DY-AppId");
        lua.dismiss();
        api.login(activity, false);
        ShadowLooper.idleMainLooper();
        assertEquals("appId 不存在", toast());
        assertNull(shown(LUA.class));
    }

    @Test
    public void loginOutTellsTheGameHidesTheBallAndStopsAutoLogin() throws Exception {
        register("player03", "secret03");
        loginWith("player03", "secret03");
        api.setScreenOrientation(1);
        // The ball appears only after the looper advances 1000 ms, so it is fetched as the red
        // dot's parent after that.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        View ball = (View) activity.findViewById(RUtils.getId(app, "red_tv")).getParent();
        // Logging out must tell the game, hide the ball and clear the auto login flag, so
        // login(activity, true) shows the screen again.
        api.loginOut();
        ShadowLooper.idleMainLooper();
        assertEquals("logout", events.get(events.size() - 1));
        assertEquals(View.GONE, ball.getVisibility());
        assertFalse(SPManager.getBoolean(app, "is_auto_login_success"));
        api.login(activity, true);
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(LUA.class));
    }

    @Test
    public void roleIsSentOnlyWhenLoggedInAndChanged() throws Exception {
        DyRoleInfo role = new DyRoleInfo();
        role.setRoleName("剑仙");
        role.setRoleLevel(10);
        // This upload happens before login and must not reach the server; answered(…, 0) below
        // waits for the first request, which comes from the upload after login.
        api.uploadRoleInfo(app, role);
        register("player04", "secret04");
        loginWith("player04", "secret04");
        api.uploadRoleInfo(app, role);
        answered("/member/role", 0);
        assertEquals("剑仙", stub.last("/member/role").get("roleName"));
        assertEquals(DyUserInfo.getUserInfo().getUserId(), stub.last("/member/role").get("userKey"));
        // An identical role is not sent again, but raising the level to 11 is. The 200 ms sleep
        // gives a stray extra request time to arrive before the count of 2 is checked.
        api.uploadRoleInfo(app, role);
        role.setRoleLevel(11);
        api.uploadRoleInfo(app, role);
        answered("/member/role", 1);
        Thread.sleep(200);
        assertEquals(2, count(stub, "/member/role"));
        assertEquals("11", stub.last("/member/role").get("roleLevel"));
    }

    @Test
    public void exitDialogStaysOrLeavesWithTheBallAndHeadersGone() throws Exception {
        register("player05", "secret05");
        loginWith("player05", "secret05");
        api.setScreenOrientation(1);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        api.exist(activity, exit -> events.add("exit " + exit));
        ShadowLooper.idleMainLooper();
        // The negative button keeps the game running with the ball; the positive one reports true,
        // removes the ball and empties the token header.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("exit false", events.get(events.size() - 1));
        assertNotNull(FloatWindow.get());
        api.exist(activity, exit -> events.add("exit " + exit));
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("exit true", events.get(events.size() - 1));
        assertNull(FloatWindow.get());
        assertEquals("", HttpHeaderUtils.getHeaders().get("token"));
    }

    @Test
    public void settingsChangeWhatIsSent() throws Exception {
        String host = System.getProperty("dy.api.host");
        // With the property cleared, only changeHost can point requests at the server; finally
        // restores it for later tests.
        System.clearProperty("dy.api.host");
        try {
            api.changeHost(host);
            register("player06", "secret06");
            assertEquals("player06", stub.last("/member/register").get("username"));
        } finally {
            System.setProperty("dy.api.host", host);
        }
        // Config is set, onCreate run, then config cleared; the device code request must still
        // carry mk, so the value in use is the one read at onCreate.
        api.setMobConfig("mk", "ms");
        api.onCreate(activity);
        api.setMobConfig(null, null);
        await(() -> stub.last("/auth/search_device_code") != null && "mk".equals(stub.last("/auth/search_device_code").get("pb_app_id")));
        // The OAID set here is expected inside the device_ids JSON of the next upload_info
        // request.
        api.setOAID("oaid-1");
        DyMobApi.uploadMobData(app, "13700000003");
        await(() -> stub.last("/auth/upload_info") != null);
        assertEquals("oaid-1", new JSONObject(stub.last("/auth/upload_info").get("device_ids")).getString("oaid"));
    }
}
