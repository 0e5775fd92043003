/*
 * Sets up each Robolectric test with a fresh server, a reset SDK and a started activity, and gives
 * subclasses helpers to find dialogs, read and type into their views, click, and wait for server
 * round trips. Every login callback becomes a string in events: "success " plus the result,
 * "failed " plus the code, or "logout". Tests read the game's side of a flow by these prefixes.
 */
package com.melvilia.gamesdk;

import static com.melvilia.TestUtils.await;
import static com.melvilia.TestUtils.count;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LUA;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Starts the stand-in server and the SDK as the app does, and records what the game is told. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSdkTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final IDyApi api = DyApiImpl.getDyApi();
    final List<String> events = new ArrayList<>();
    StubServer stub;
    Activity activity;

    @Before
    public void start() throws Exception {
        stub = StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These static resets run before init, so each test starts without the previous test's
        // user, headers or floating ball.
        DyUserInfo.getUserInfo().loginOut();
        HttpHeaderUtils.clear();
        FloatWindow.destroy();
        // Every pay flow gets result status 6001 from the Alipay task unless a test sets another.
        PayTask.setResultStatus("6001");
        api.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.setGameId("145993");
        api.onCreate(activity);
        api.setLoginCallback(new OnLoginCallback() {
            public void onLoginSuccess(String result) { events.add("success " + result); }
            public void onLoginFailed(String code, String errMsg) { events.add("failed " + code); }
            public void onLogOut(String result) { events.add("logout"); }
        });
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** The newest showing dialog of this type, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        // Walks the shown list from its end so the newest match wins, skipping dialogs that are no
        // longer showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(RUtils.getId(app, id));
    }

    String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Idles the main looper so work posted by the click runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Awaits the server's answer to the next request to path, and the app's handling of it. */
    void answered(String path, int before) throws InterruptedException {
        // Waits until the server has counted more than before requests to path, then 300 ms more
        // so the app can handle the reply. before is the count already seen, so 0 waits for the
        // first request and 1 for the second.
        await(() -> count(stub, path) > before);
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    void register(String username, String password) throws InterruptedException {
        new DyApi().reqRegister(username, password, null);
        answered("/member/register", 0);
    }

    /** Logs in through the login screen. */
    void loginWith(String username, String password) throws InterruptedException {
        int before = events.size();
        LUA.show(activity);
        LUA lua = shown(LUA.class);
        type(lua, "account_et", username);
        type(lua, "password_et", password);
        click(lua, "login_tv");
        // Returns on any new event, success or failure alike, so callers must check the event
        // themselves if the outcome matters.
        await(() -> events.size() > before);
    }
}
