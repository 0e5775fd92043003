/*
 * Runs the game shell MainActivity under Robolectric. The activity holds two WebViews (the game
 * page and a payment page), a splash, permission prompts, and the ad and id SDKs. Before each test
 * a stub server starts, the payment result is set to 6001, and DyAdHelper.instance is replaced by
 * a subclass that records award, role and destroy calls in the helper list before passing them on.
 * Tests reach the pages through ShadowWebView, call the "dyGame" JS bridge, feed URLs to the
 * WebViewClients, and read the results from started intents, toasts, dialogs and stub requests.
 */
package com.melvilia.gameh5;

import static com.melvilia.TestUtils.await;
import static com.melvilia.TestUtils.byText;
import static com.melvilia.TestUtils.count;
import static com.melvilia.TestUtils.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;
import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.dyhelper.open.DyAdRoleInfo;
import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gameh5.utils.PathUtils;
import com.melvilia.mobhelper.store.CheckTask;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The three permissions the activity is expected to request; start(true) grants them before
     * launch.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the recording DyAdHelper, one entry per call: "award", a comma-joined role, or
     * "destroy".
     */
    final List<String> helper = new ArrayList<>();
    StubServer stub;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;
    WebView pay;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        // The payment result stays at 6001 unless a test changes it, as the payment test does with
        // 9000.
        PayTask.setResultStatus("6001");
        // 记录 App 交给广告助手的调用，再照常转给它
        DyAdHelper.instance = new DyAdHelper() {
            @Override
            public void getAward() {
                helper.add("award");
                super.getAward();
            }

            @Override
            public void uploadRoleInfo(DyAdRoleInfo i) {
                // Fields are joined in a fixed order so the tests can compare whole strings such
                // as a zone, role and level row.
                helper.add(i.gameUserId + "," + i.serverId + "," + i.serverName + "," + i.roleId + "," + i.roleName + ","
                        + i.roleLevel + "," + i.vipLevel + "," + i.power + "," + i.turn);
                super.uploadRoleInfo(i);
            }

            @Override
            public void onDestroy(Activity a) {
                helper.add("destroy");
                super.onDestroy(a);
            }
        };
    }

    @After
    public void tearDown() {
        // Clearing the static instance keeps the recording subclass out of other test classes.
        DyAdHelper.instance = null;
        stub.stop();
    }

    /**
     * When permissions are granted first, the game page loads during setup; otherwise it waits for
     * onRequestPermissionsResult. Clearing the started activities afterwards means opened() sees
     * only intents the test itself triggers.
     */
    void start(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup layout = activity.findViewById(R.id.web_view_layout);
        // Child 0 of the layout is the game page and child 1 the payment page.
        web = (WebView) layout.getChildAt(0);
        pay = (WebView) layout.getChildAt(1);
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The SDK WebView wraps a platform WebView returned by getView; its shadow exposes loaded
     * URLs, JS interfaces, headers and listeners.
     */
    static ShadowWebView page(WebView view) {
        return shadowOf((android.webkit.WebView) view.getView());
    }

    MainActivity.JavascriptInterfaceImpl js() {
        return (MainActivity.JavascriptInterfaceImpl) page(web).getJavascriptInterface("dyGame");
    }

    /**
     * Idles the looper first so a posted startActivity has happened, then returns the next
     * intent's data, or null when none was started.
     */
    String opened() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * A dismissed dialog counts as none, so tests can check that a dialog has closed.
     */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Without permissions the splash, the loader and the portrait image show, three permissions
     * are asked and nothing is loaded. After they are granted, the game URL carries the device id,
     * channel and version, and both SDKs point at this activity. Switching to the land qualifier
     * gives the landscape splash.
     */
    @Test
    public void startShowsTheSplashAsksPermissionsThenLoadsTheGameWithBothSdks() throws Exception {
        start(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_loading_view).getVisibility());
        assertEquals(R.mipmap.splash_port, shadowOf(((ImageView) activity.findViewById(R.id.splash_iv)).getDrawable()).getCreatedFromResId());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        assertNull(page(web).getLastLoadedUrl());

        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(0, asked, new int[]{0, 0, 0});
        assertEquals("http://wap.gamesite.example/game/index.html?game_id=145993&device_id=" + CheckTask.getDeviceId(app)
                + "&channel=melvilia&version=6", page(web).getLastLoadedUrl());
        assertSame(app, Utils.getApp());
        assertEquals("dyid_app_145993", OpenHelper.getInstance().dyIdAppId);
        assertSame(activity, OpenApiManager.getInstance().getActivity());
        assertSame(activity, OpenHelper.getInstance().getActivity());
        assertEquals("melvilia", DyIdApi.getApi().mediaId);
        // 广告助手 onCreate 一次，授权后加载游戏一次
        await(() -> count(stub, "/dyid/risk") == 2);
        assertEquals("melvilia", stub.last("/dyid/risk").get("media_id"));

        RuntimeEnvironment.setQualifiers("land");
        MainActivity land = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.mipmap.splash_land, shadowOf(((ImageView) land.findViewById(R.id.splash_iv)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Result -1 in the second slot denies write storage. The expected dialog cannot be cancelled,
     * its open button starts the app-details settings for this package, and the game page still
     * loads.
     */
    @Test
    public void refusedStorageAsksAgainAndLeadsToTheSettings() {
        start(false);
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, -1, 0});
        Dialog dialog = dialog();
        assertTrue(byText(dialog.getWindow().getDecorView(), "我们需要内存卡存储权限，如果不开启，部分功能将无法使用！") != null);
        assertFalse(shadowOf(dialog).isCancelable());
        byText(dialog.getWindow().getDecorView(), "开启").performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.melvilia.gameh5", settings.getDataString());
        assertTrue(page(web).getLastLoadedUrl().startsWith("http://wap.gamesite.example/game/index.html"));
    }

    /**
     * The bridge returns the CheckTask device id, the channel and the device model. An empty toast
     * message shows the default timeout text. A screenshot saves exactly one file into Pictures.
     * The browser and service calls open intents, and bindGame sends its uid to the bind path.
     */
    @Test
    public void jsBridgeAnswersThePage() throws Exception {
        start(true);
        MainActivity.JavascriptInterfaceImpl js = js();
        assertEquals(CheckTask.getDeviceId(app), js.getImei());
        assertEquals("melvilia", js.getDyChannel());
        assertEquals(Build.MODEL, new JSONObject(js.getDeviceInfo()).getString("model"));
        js.showToast("");
        assertEquals("请求超时，请稍后再试！", toast());
        js.showToast("领取成功");
        assertEquals("领取成功", toast());
        js.screenShot();
        assertEquals("保存相册成功", toast());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        js.openBrowser("http://wap.gamesite.example/news/2.html");
        assertEquals("http://wap.gamesite.example/news/2.html", opened());
        js.startQiYuKefu("{\"uid\":\"u1\",\"qq\":\"800123\"}");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800123&version=1", opened());
        js.bindGame("g42");
        await(() -> stub.last("/dyid/bind") != null);
        assertEquals("g42", stub.last("/dyid/bind").get("uid"));
    }

    /**
     * An account is registered first so the later login can succeed. Closing the login dialog
     * loads onLoginFailure with -1, and logging in loads onLoginSuccess whose JSON code is "0".
     * switchAccount is expected to reload the first URL and then call onLogout.
     */
    @Test
    public void loginResultsAndSwitchAccountReachThePage() throws Exception {
        start(true);
        String first = page(web).getLastLoadedUrl();
        new DyApi().reqRegister("h5player", "secret01", null);
        await(() -> count(stub, "/member/register") > 0);
        js().login();
        ShadowLooper.idleMainLooper();
        LUA lua = (LUA) dialog();
        lua.findViewById(RUtils.getId(app, "close_iv")).performClick();
        await(() -> page(web).getLastLoadedUrl().startsWith("javascript:onLoginFailure"));
        assertEquals("javascript:onLoginFailure('-1', '登录取消')", page(web).getLastLoadedUrl());

        js().login();
        ShadowLooper.idleMainLooper();
        lua = (LUA) dialog();
        ((EditText) lua.findViewById(RUtils.getId(app, "account_et"))).setText("h5player");
        ((EditText) lua.findViewById(RUtils.getId(app, "password_et"))).setText("secret01");
        lua.findViewById(RUtils.getId(app, "login_tv")).performClick();
        await(() -> page(web).getLastLoadedUrl().startsWith("javascript:onLoginSuccess"));
        String result = page(web).getLastLoadedUrl();
        assertEquals("0", new JSONObject(result.substring(result.indexOf('{'), result.lastIndexOf('}') + 1)).getString("code"));

        List<String> loads = new ArrayList<>();
        // Page callbacks run before the recording client is installed, so the loads list holds
        // only what switchAccount causes.
        page(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                loads.add(url);
            }
        });
        js().switchAccount();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(first, "javascript:onLogout()"), loads);
    }

    /**
     * Pay URLs are expected to load in the payment view with a Referer of the game host while a
     * progress dialog shows. After 30 s of looper time a script reading element '111' is injected
     * and the dialog is gone. A same-host game page returns false and loads in place; other hosts
     * and chat links open externally; with no app to handle the chat link, a toast shows.
     */
    @Test
    public void pageUrlsGoToPayQqAndTheAdHelper() throws Exception {
        start(true);
        WebViewClient client = web.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/pay?prepay_id=7"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://wx.tenpay.com/cgi-bin/pay?prepay_id=7", page(pay).getLastLoadedUrl());
        assertEquals("http://wap.gamesite.example", page(pay).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(dialog() instanceof ProgressDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(page(pay).getLastLoadedUrl().startsWith("javascript:var text = document.getElementById('111')"));
        assertNull(dialog());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://wap.gamesite.example/index.php/coin_order/iframe?id=9"));
        ShadowLooper.idleMainLooper();
        assertEquals("http://wap.gamesite.example/index.php/coin_order/iframe?id=9", page(pay).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://wap.gamesite.example/game/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page.html"));
        assertEquals("https://other.example/page.html", opened());

        assertTrue(client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=800123"));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800123", opened());
        // checkActivities(true) makes startActivity fail when no activity resolves the intent,
        // which is what leads to the toast.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=800123");
        assertEquals("请先安装QQ！", toast());

        // Only the games/role path is turned into uploadRoleInfo. zone_id and zone_name fill
        // serverId and serverName, and the other-host request with role_level "x" gives nulls and
        // zeros, as the second expected row shows.
        client.shouldInterceptRequest(web, "http://wap.gamesite.example/index.php/games/role?user_id=u9&zone_id=3&zone_name=3区"
                + "&role_id=r9&role_name=剑仙&role_level=35&vip_level=2&power=60000&turn=1");
        client.shouldInterceptRequest(web, "http://wap.gamesite.example/index.php/games/other?user_id=u9");
        client.shouldInterceptRequest(web, "https://sdkapi.gamesite.example/games/role?user_id=u8&role_level=x");
        assertEquals(List.of("u9,3,3区,r9,剑仙,35,2,60000,1", "u8,null,null,null,null,0,0,0,0"), helper);
    }

    /**
     * An app pay link opens externally, and the award is claimed on the first resume after it and
     * not on later ones. A web wallet payment with result 6001 toasts the code and loads an empty
     * URL; with 9000 it toasts success and adds a second award. The wallet app scheme opens
     * externally.
     */
    @Test
    public void payWebViewOpensWechatAndAlipayAndClaimsTheAward() throws Exception {
        start(true);
        WebViewClient client = pay.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(pay, "weixin://wap/pay?prepayid=7"));
        assertEquals("weixin://wap/pay?prepayid=7", opened());
        assertTrue(helper.isEmpty());
        controller.pause().resume();
        assertEquals(List.of("award"), helper);
        controller.pause().resume();
        assertEquals(1, helper.size());

        assertTrue(client.shouldOverrideUrlLoading(pay, "https://mclient.alipay.com/h5pay?order=8"));
        assertEquals("(6001)支付取消", toast());
        assertEquals("", page(pay).getLastLoadedUrl());
        PayTask.setResultStatus("9000");
        client.shouldOverrideUrlLoading(pay, "https://mclient.alipay.com/h5pay?order=9");
        assertEquals("支付成功", toast());
        assertEquals(2, helper.size());

        assertTrue(client.shouldOverrideUrlLoading(pay, "alipays://platformapi/startapp?appId=20000067"));
        assertEquals("alipays://platformapi/startapp?appId=20000067", opened());
    }

    /**
     * With no file present, the first download is enqueued with a toast. A 3-byte file already at
     * the download path brings up a re-download question: the positive button enqueues a second
     * request and the negative one opens the downloads view. A real package archive copied from
     * the build output is installed from its path directly, with no new request.
     */
    @Test
    public void downloadsAreEnqueuedAskedAgainOrInstalled() throws Exception {
        start(true);
        android.webkit.DownloadListener listener = page(web).getDownloadListener();
        String url = "http://wap.gamesite.example/files/game.apk", apk = "application/vnd.android.package-archive";
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        listener.onDownloadStart(url, "ua", "", apk, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("当前任务正在下载中，可在通知栏查看", toast());

        File file = new File(PathUtils.getDownloadFilePath(app) + "game.apk");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        listener.onDownloadStart(url, "ua", "", apk, 10);
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("当前文件已经存在，是否重新下载？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(downloads).getRequestCount());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());

        // The copied archive is a valid package, which is what makes the activity install it
        // instead of asking again.
        Files.copy(Paths.get("target/resources.ap_"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        listener.onDownloadStart(url, "ua", "", apk, 10);
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(apk, install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    /**
     * A game-host URL marked openType=webin loads in the game view. The same URL without the mark,
     * or a webin URL on another host, goes to the browser.
     */
    @Test
    public void launchKeepsGameHostWebinPagesAndSendsOthersToTheBrowser() {
        start(true);
        MainActivity.launch(app, "http://wap.gamesite.example/game/event.html?openType=webin");
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("http://wap.gamesite.example/game/event.html?openType=webin", page(web).getLastLoadedUrl());
        MainActivity.launch(app, "http://wap.gamesite.example/game/event.html");
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("http://wap.gamesite.example/game/event.html", opened());
        MainActivity.launch(app, "http://other.example/game/event.html?openType=webin");
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("http://other.example/game/event.html?openType=webin", opened());
    }

    /**
     * Back asks whether to exit, and the stay button closes the question without finishing.
     * Progress 60 reaches the bar, and a finished page hides the splash and the bar. Destroy is
     * expected to reach the helper exactly once. The final 30 s idle runs any payment timer
     * started just before destroy.
     */
    @Test
    public void backAsksToExitAFinishedPageHidesSplashAndProgressAndDestroyReachesTheHelper() {
        start(true);
        activity.onBackPressed();
        Dialog ask = dialog();
        assertTrue(byText(ask.getWindow().getDecorView(), "你确定退出游戏吗?") != null);
        byText(ask.getWindow().getDecorView(), "再玩一玩").performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        web.getWebChromeClient().onProgressChanged(web, 60);
        ShadowLooper.idleMainLooper();
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        web.getWebViewClient().onPageFinished(web, page(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/pay?prepay_id=8");
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        assertEquals(List.of("destroy"), helper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }
}
