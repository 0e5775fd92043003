/*
 * Hosts an H5 game page in a full-screen WebView and bridges it to native login, ads, payment,
 * downloads and customer-service features. onCreate builds the game WebView, then a hidden second
 * WebView that only follows payment redirects, asks for permissions, and loads the game URL once
 * permissions are settled. The game page reaches native code through a JavaScript object named
 * dyGame, and native code reaches the page through javascript: URLs from the login callback.
 * Several fields are shared across these paths: timeoutRunnable and handler time out a payment
 * attempt, isPayNow makes onResume claim an award after an external payment app returns, and
 * firstUrl makes the game load happen only once.
 */
package com.melvilia.gameh5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.dyhelper.open.DyAdRoleInfo;
import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.gameh5.entity.DyUserInfo;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gameh5.utils.CommonUtils;
import com.melvilia.gameh5.utils.DeviceInfoUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gameh5.utils.PathUtils;
import com.melvilia.gameh5.utils.StringUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gameh5.utils.view.CircleLoadingView;
import com.melvilia.gameh5.utils.view.MyAlertDialog;
import com.melvilia.mobhelper.store.CheckTask;
import com.melvilia.gamesdk.c.utils.PageJumpUtils;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single screen of the app; every WebView, SDK lifecycle hook and dialog below is owned by this
 * activity and torn down in onDestroy.
 */
public class MainActivity extends Activity {
    /**
     * Visible WebView that renders the game; it is created in initData and destroyed and nulled in
     * onDestroy.
     */
    private WebView webView; // WebView对象
    /**
     * Hidden WebView that receives payment URLs from the game view and turns the redirects it sees
     * into app intents or Alipay SDK calls.
     */
    private WebView payWebView;
    private DyUserInfo dyUserInfo; // 用户信息
    /**
     * Created while the activity is constructed on the main thread, so delayed runnables posted
     * here run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Payment timeout task, created lazily on the first pay-page redirect and reused afterwards;
     * removeCallbacks on it cancels every pending post at once.
     */
    private Runnable timeoutRunnable;
    private ProgressBar progressBar;
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private RelativeLayout webViewLayout;
    private View splashLayout;
    private ImageView splashIv;
    /**
     * Headers sent with pay-page loads; initData fills it with only a Referer equal to the game
     * site's scheme and host.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    /**
     * Set when an external pay app is launched, and cleared by onResume, which then requests the
     * award once.
     */
    private boolean isPayNow = false;
    /**
     * Game URL with parameters as first loaded; null means the game has not been loaded yet, and
     * switchAccount reloads this exact value.
     */
    private String firstUrl;
    /**
     * Timestamp of the last pay-page redirect, read only to log how long the pay app redirect
     * took.
     */
    private long time;
    private CircleLoadingView circleLoadingView;

    /**
     * The setup order matters: initData must run before initPayWebView because initData clears
     * webViewLayout, and jumpByIntent needs webView to exist. If permissions are already granted,
     * requestPermissions loads the game first, so a jump URL loaded afterwards replaces it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        //全屏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        initView();
        initSplash();
        initData();
        initPayWebView();
        requestPermissions();
        jumpByIntent(getIntent());
        DyIdApi.getApi().setMediaId(ChannelUtil.getMelviLiaSdkChannel(this));
        // Reads the game_id query parameter from the game page URL as a string, so the SDK's game
        // id stays tied to the same URL that loadFirstUrl loads.
        String gameId = Uri.parse("http://wap.gamesite.example/game/index.html?game_id=145993").getQueryParameter("game_id");
        DyApiImpl.getDyApi().setGameId(gameId);
        DyApiImpl.getDyApi().onCreate(MainActivity.this);
        // Each login event is forwarded to the page by running a global JavaScript function in the
        // game WebView. The uid, code and message are placed between single quotes by
        // String.format.
        DyApiImpl.getDyApi().setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String uid) {
                webView.loadUrl(String.format("javascript:onLoginSuccess('%s')", uid));
            }

            @Override
            public void onLoginFailed(String code, String errMsg) {
                webView.loadUrl(String.format("javascript:onLoginFailure('%s', '%s')", code, errMsg));
            }

            @Override
            public void onLogOut(String uid) {
                webView.loadUrl("javascript:onLogout()");
            }
        });
        DyAdHelper.getApi().onCreate(this);
    }

    /**
     * Called when an already-running instance receives a new intent, for example from launch, so a
     * jumpUrl extra is handled without rebuilding the WebViews.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jumpByIntent(intent);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        webViewLayout = findViewById(R.id.web_view_layout);
        circleLoadingView = findViewById(R.id.circle_loading_view);
        splashLayout = findViewById(R.id.splash_layout);
        // The spinner keeps running until onPageFinished hides it along with the splash.
        circleLoadingView.startLoading();
    }

    /**
     * Picks the splash image that matches the orientation at creation time; the splash stays
     * visible until the first page finishes loading.
     */
    private void initSplash() {
        splashIv = findViewById(R.id.splash_iv);
        splashLayout.setVisibility(View.VISIBLE);
        int orientation = getResources().getConfiguration().orientation;     //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashIv.setImageResource(R.mipmap.splash_land);
        } else {
            splashIv.setImageResource(R.mipmap.splash_port);
        }
    }

    /**
     * Reached both from requestPermissions and from every onRequestPermissionsResult. The firstUrl
     * guard keeps a repeated permission round from reloading the running game.
     */
    private void loadFirstUrl() {
        if (firstUrl != null) { // 已加载过游戏，再次授权后不重新加载
            return;
        }
        DyIdApi.getApi().checkRisk(null);
        // firstUrl is assigned before loading, so a second call returns early even while the first
        // load is still in progress.
        firstUrl = CommonUtils.getUrlWithParams("http://wap.gamesite.example/game/index.html?game_id=145993");
        webView.loadUrl(firstUrl);
    }

    /**
     * Replaces anything inside webViewLayout with a fresh game WebView and wires its URL routing,
     * request sniffing, progress and download handling.
     */
    private void initData() {
        dyUserInfo = new DyUserInfo(); // 初始化用户信息
        // Clearing the layout here is why initPayWebView has to run later; otherwise the pay view
        // it adds would be removed.
        webViewLayout.removeAllViews();
        webView = new WebView(MainActivity.this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webViewLayout.addView(webView);
        // getHostByUrl may return null on a malformed base URL, in which case the map holds a null
        // Referer value.
        extraHeaders.put("Referer", getHostByUrl());
        initWebViewSettings(webView);
        webView.addJavascriptInterface(new JavascriptInterfaceImpl(), "dyGame"); // 设置js交互接口，dyGame名字供h5端调用
        // Routes navigations in order: the pay page, then order iframes, then the chat scheme,
        // then off-site http links, then default handling. The pay page host is not the game host,
        // so its check must come before the off-site branch, which would otherwise send it to the
        // browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("json", "xxxx = " + url);
                // 处理微信支付链接，交给支付webView加载
                if (url.startsWith("https://wx.tenpay.com")) {
                    // Starts the timing that the pay WebView logs once the pay app redirect
                    // arrives.
                    time = System.currentTimeMillis();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtil.showLoading(MainActivity.this);
                            payWebView.loadUrl(url, extraHeaders);
                            // Built once and reused. If the pay view never redirects within the
                            // delay, the task hides the loading, stops the pay page, and runs
                            // script that passes the text of one page element to dyGame.showToast.
                            if (timeoutRunnable == null) {
                                timeoutRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingUtil.hideLoading();
                                        payWebView.stopLoading();
                                        // If that element is missing or empty, showToast receives
                                        // nothing usable and falls back to its default timeout
                                        // message.
                                        payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;window.dyGame.showToast(text);");
                                    }
                                };
                            }
                            // 30000 ms gives 30 seconds. Each pay click posts another copy, and
                            // all copies are removed together when the pay app redirect arrives or
                            // the activity is destroyed.
                            handler.postDelayed(timeoutRunnable, 30000);
                        }
                    });
                    return true;
                } else if (url.contains("wap.gamesite.example/index.php/game_order/iframe") || url.contains("wap.gamesite.example/index.php/coin_order/iframe")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtil.showLoading(MainActivity.this);
                            payWebView.loadUrl(url);
                        }
                    });
                    return true;
                } else if (url.startsWith("mqqwpa://im/chat")) {  // 处理在线客服直接打开qq
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(url.startsWith("mqqwpa://im/chat")){
                                    ToastUtils.showShort("请先安装QQ！");
                                }else{
                                    ToastUtils.showShort("请先安装微信！");
                                }
                            }

                        }
                    });
                    return true;
                } else if (url.startsWith("http") && !isGameHostUrl(Uri.parse(url))) { // 站外页面用浏览器打开
                    CommonUtils.openBrowser(MainActivity.this, url);
                    return true;
                }
                // Returning the default result lets the WebView load game-host pages itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts that load, so a page with a bad certificate never
                // renders.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The splash and spinner are hidden on the first finished page; later pages find
                // the splash already gone.
                if (splashLayout.getVisibility() == View.VISIBLE) {
                    splashIv.setImageResource(0);
                    splashLayout.setVisibility(View.GONE);
                    circleLoadingView.hideLoading();
                }
                // Once the progress bar is hidden, onProgressChanged stops updating it, because it
                // checks visibility first.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (splashLayout.getVisibility() == View.VISIBLE) {
                    splashLayout.setVisibility(View.GONE);
                    circleLoadingView.hideLoading();
                }
            }

            // Watches every resource request for the role report endpoint on either host and
            // copies its query parameters into a DyAdRoleInfo for the ad SDK. The request itself
            // is not altered.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                Log.i("json", "url = " + url);
                try {
                    // Example: a request ending in ...games/role?user_id=7&role_level=30 produces
                    // a role with game user id "7" and role level parsed from "30". Parameters
                    // that are absent come back as null from getQueryParameter.
                    if (url.contains("wap.gamesite.example/index.php/games/role") || url.contains("sdkapi.gamesite.example/games/role")) {
                        Uri uri = Uri.parse(url);
                        String userId = uri.getQueryParameter("user_id");
                        String zoneId = uri.getQueryParameter("zone_id");
                        String zoneName = uri.getQueryParameter("zone_name");
                        String roleId = uri.getQueryParameter("role_id");
                        String roleName = uri.getQueryParameter("role_name");
                        String roleLevel = uri.getQueryParameter("role_level");
                        String vipLevel = uri.getQueryParameter("vip_level");
                        String power = uri.getQueryParameter("power");
                        String turn = uri.getQueryParameter("turn");

                        DyAdRoleInfo roleInfo = new DyAdRoleInfo();
                        roleInfo.setGameUserId(userId);
                        roleInfo.setServerId(zoneId);
                        roleInfo.setServerName(zoneName);
                        roleInfo.setRoleId(roleId);
                        roleInfo.setRoleLevel(StringUtils.parseInt(roleLevel));
                        roleInfo.setRoleName(roleName);
                        roleInfo.setPower(StringUtils.parseLong(power));
                        roleInfo.setTurn(StringUtils.parseInt(turn));
                        roleInfo.setVipLevel(StringUtils.parseInt(vipLevel));
                        DyAdHelper.getApi().uploadRoleInfo(roleInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning the default response lets the role request reach the server as usual.
                // Any parsing failure above is caught, so it only skips the upload.
                return super.shouldInterceptRequest(webView, url);
            }
        });
        // WebChromeClient处理加载进度和页面卸载确认
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress updates are posted to the UI thread before touching the bar. On API 24
                // and later setProgress animates the change.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                progressBar.setProgress(newProgress, true);
                            } else {
                                progressBar.setProgress(newProgress);
                            }
                        }
                    }
                });
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // Confirming automatically suppresses the leave-page prompt, so the page unloads
                // without asking the user.
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
        // 处理webView中的下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // The whole download decision runs on the UI thread because it may show a dialog.
                // Any exception falls back to opening the URL in the external browser.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // An empty VmPolicy builder sets a policy with no checks on API 24
                                // and later, replacing whatever VM policy was set before.
                                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                                        .build());
                            }
                            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                request.setRequiresDeviceIdle(false);
                                request.setRequiresCharging(false);
                            }
                            // 通知栏显示
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // Fallback name is the current time in milliseconds. It is replaced by
                            // the text after the last slash, for example .../pkg/game.apk?v=2
                            // gives game.apk?v=2. A URL with no slash keeps the whole URL, because
                            // lastIndexOf returns -1 and substring starts at 0.
                            String filename = System.currentTimeMillis() + "";
                            try {
                                filename = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The target path is stored in a static field of PathUtils, and the
                            // re-download button below reads that field when clicked, not the
                            // value at dialog time.
                            PathUtils.SYSTEM_DOWNLOAD_FILEPATH = PathUtils.getDownloadFilePath(getApplicationContext()) + filename; // 获取apk绝对路径
                            final File file = new File(PathUtils.SYSTEM_DOWNLOAD_FILEPATH);
                            // A file at the target path that passes the apk check is installed
                            // straight away, and no new download starts.
                            if (CommonUtils.isApkOk(PathUtils.SYSTEM_DOWNLOAD_FILEPATH)) { // 校验下载的apk
                                CommonUtils.installApk(MainActivity.this, PathUtils.SYSTEM_DOWNLOAD_FILEPATH);
                            } else {
                                // A file that exists but fails the check lets the user choose
                                // between downloading again over the same path and opening the
                                // system downloads list.
                                if (file.exists()) {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                    dialogBuilder.setTitle("温馨提示");
                                    dialogBuilder.setMessage("当前文件已经存在，是否重新下载？");
                                    dialogBuilder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            request.setDestinationUri(Uri.fromFile(new File(PathUtils.SYSTEM_DOWNLOAD_FILEPATH)));
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                request.allowScanningByMediaScanner();
                                            }
                                            downloadManager.enqueue(request);
                                            ToastUtils.showShort("当前任务正在下载中，可在通知栏查看");
                                        }
                                    });
                                    dialogBuilder.setNegativeButton("打开该文件", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent pushIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(pushIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    dialogBuilder.show();
                                } else {
                                    // No file yet: the request is queued to the computed path, and
                                    // DownloadManager shows its notification until completion.
                                    request.setDestinationUri(Uri.fromFile(new File(PathUtils.SYSTEM_DOWNLOAD_FILEPATH)));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        request.allowScanningByMediaScanner();
                                    }
                                    downloadManager.enqueue(request);
                                    ToastUtils.showShort("当前任务正在下载中，可在通知栏查看");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.openBrowser(MainActivity.this, url);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by both WebViews, so the game and pay views get the same JavaScript, storage, cookie,
     * mixed-content and user-agent behavior. Each call appends the suffix once to that view's own
     * user agent.
     */
    private void initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(true); //媒体播放需要用户手势
        settings.setAllowFileAccess(true);//允许访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //窄列布局
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true); //设置支持缩放
        settings.setUseWideViewPort(true);//支持viewport宽度
        settings.setSupportMultipleWindows(true);// 多窗口
        final String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);
        settings.setDatabasePath(cacheDirPath);
        settings.setSavePassword(true); //保存密码
        settings.setPluginsPath(cacheDirPath);
        settings.setAppCacheEnabled(true);//开启缓存机制
        settings.setDomStorageEnabled(true); //开启 DOM storage API 功能
        settings.setGeolocationEnabled(true);//定位权限
        // 1024 * 1024 * 1024 bytes, which is 1 GiB of application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 1024);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND); //加载插件
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 优先级
        // Appends ";melvilia-h5" to the default user agent, so server and page code can tell this
        // app's views apart from a plain browser.
        settings.setUserAgentString(webView.getSettings().getUserAgentString().concat(";melvilia-h5"));
        settings.setBlockNetworkImage(false);  // 是否屏蔽图片显示(即显示完页面之后才显示图片)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 允许混合内容
        }
        // Creates the cookie sync singleton before syncing, because getInstance depends on
        // createInstance having run.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    // 用于支付
    private void initPayWebView() {
        // The pay view stays GONE and is never shown. It is added to the layout after the game
        // view only so that it is attached while it follows payment redirects.
        payWebView = new WebView(MainActivity.this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        payWebView.setLayoutParams(layoutParams);
        payWebView.setVisibility(View.GONE);
        webViewLayout.addView(payWebView);
        // The JavaScript interface is registered on the pay view as well, which lets the game
        // view's timeout script call dyGame.showToast from the pay page.
        payWebView.addJavascriptInterface(new JavascriptInterfaceImpl(), "dyGame"); // 设置js交互接口，dyGame名字供h5端调用;
        initWebViewSettings(payWebView);
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("json", "pay web url = " + url);
                // Any navigation inside the pay view means the pay page responded, so the loading
                // shown by the game view's handler is hidden first.
                LoadingUtil.hideLoading();
                if (url.startsWith("weixin://wap/pay")) {      // 如果是微信，单独做处理，直接唤起微信支付
                    // Logs the elapsed milliseconds since the game view handed over the pay page.
                    Log.i("json", "request = " + (System.currentTimeMillis() - time));
                    try {
                        // Loading an empty URL stops the pay page from going further once its pay
                        // app link has been taken over.
                        payWebView.loadUrl("");
                        // The redirect arrived in time, so every pending timeout post is cancelled
                        // and no timeout toast appears.
                        if (timeoutRunnable != null) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                        Intent intent = new Intent();
                        // NEW_TASK starts the pay app in its own task. isPayNow is set only after
                        // startActivity succeeds, so a missing app shows a toast and does not
                        // trigger an award.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        isPayNow = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort("请先安装微信！");
                    }
                    return true;
                } else if (new PayTask(MainActivity.this).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // 支付结果返回
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 支付结束返回
                                if (null != result) {
                                    /**
                                     * 判断resultCode为 "9000"则代表支付成功
                                     */
                                    if (TextUtils.equals("9000", result.getResultCode())) {
                                        // A successful SDK payment requests the award directly,
                                        // without going through isPayNow and onResume.
                                        ToastUtils.showShort("支付成功");
                                        //获取奖励
                                        DyAdHelper.getApi().getAward();
                                    } else {
                                        // 判断resultCode 为非"9000"则代表可能支付失败
                                        if (TextUtils.equals("8000", result.getResultCode())) {
                                            ToastUtils.showShort("(" + result.getResultCode() + ")" + "正在处理中");
                                        } else if (TextUtils.equals("4000", result.getResultCode())) { // 订单支付失败
                                            ToastUtils.showShort("(" + result.getResultCode() + ")" + "订单支付失败");
                                        } else if (TextUtils.equals("5000", result.getResultCode())) { // 重复请求
                                            ToastUtils.showShort("(" + result.getResultCode() + ")" + "重复请求");
                                        } else if (TextUtils.equals("6001", result.getResultCode())) { // 用户中途取消
                                            ToastUtils.showShort("(" + result.getResultCode() + ")" + "支付取消");
                                        } else if (TextUtils.equals("6002", result.getResultCode())) { // 网络连接出错
                                            ToastUtils.showShort("(" + result.getResultCode() + ")" + "网络连接出错");
                                        } else { // 其它支付错误
                                            ToastUtils.showShort("(" + result.getResultCode() + ")" + "支付失败");
                                        }
                                    }
                                }
                            }
                        });
                    }
                })) {
                    // The SDK has taken the payment over, so the pay page is cleared and the
                    // navigation is consumed.
                    payWebView.loadUrl("");
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {// 支付宝直接跳转
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });
    }

    /**
     * Cancels any pending payment timeout, shows a centered toast made from the code and message,
     * and hides the loading. For code 1 and message "x" the toast reads "(1)x".
     */
    private void timeoutError(int code, String msg) {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        ToastUtils.showShort("(" + code + ")" + msg, Gravity.CENTER);
        LoadingUtil.hideLoading();
    }

    /**
     * @return 根据url获取host
     */
    private String getHostByUrl() {
        try {
            URL host = new URL("http://wap.gamesite.example/game/index.html?game_id=145993");
            return host.getProtocol() + "://" + host.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first permission that is not granted triggers a single request for the whole array. If
     * all are granted, the game loads at once; otherwise loading waits for
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        boolean needGrant = false;
        try {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int check = ActivityCompat.checkSelfPermission(this, permission);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    needGrant = true;
                    break;
                }
            }
            if (needGrant) {
                // Request code 0 is passed, and onRequestPermissionsResult does not check it.
                ActivityCompat.requestPermissions(this, permissions, 0x00);
            } else {
                loadFirstUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MyAlertDialog dialog = new MyAlertDialog.Builder(this)
                                .setMessage("我们需要内存卡存储权限，如果不开启，部分功能将无法使用！")
                                .setOnPositiveListener("开启", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // If the system will no longer show a rationale, a
                                        // repeated request would not prompt, so the user is sent
                                        // to the app's settings page instead of being asked again.
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {
                                            CommonUtils.launchAppDetailsSettings(MainActivity.this, getApplication().getPackageName());
                                        } else {
                                            requestPermissions();
                                        }
                                    }
                                }).show();
                        // The dialog cannot be dismissed by back or by an outside touch; the user
                        // must press the button.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    }
                } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MyAlertDialog dialog = new MyAlertDialog.Builder(this)
                                .setMessage("我们需要读取手机状态权限，如果不开启，可能会影响您的奖励")
                                .setOnPositiveListener("开启", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {
                                            CommonUtils.launchAppDetailsSettings(MainActivity.this, getApplication().getPackageName());
                                        } else {
                                            requestPermissions();
                                        }
                                    }
                                }).show();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    }
                }
            }
            // Runs even when a dialog is showing, so the game loads behind it. The firstUrl guard
            // stops the later retry from reloading it.
            loadFirstUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an external pay or chat app lands here, so a loading shown before leaving
        // is cleared.
        LoadingUtil.hideLoading();
        DyApiImpl.getDyApi().onResume(this);
        // The flag is cleared before the award is requested, so one pay app launch produces at
        // most one award request on resume.
        if (isPayNow) {
            isPayNow = false;
            DyAdHelper.getApi().getAward();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DyApiImpl.getDyApi().onPause(this);
    }

    /**
     * The back key never navigates WebView history; it only asks whether to quit. The negative
     * button has no listener.
     */
    @Override
    public void onBackPressed() {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setMessage("你确定退出游戏吗?");
            builder.setOnPositiveListener("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.finish();
                    // After finish, System.exit(0) ends the whole process, so onDestroy cleanup
                    // may not finish first.
                    System.exit(0);
                }
            });
            builder.setOnNegativeListener("再玩一玩", null);
            builder.show();
    }

    /**
     * Handles the jumpUrl extra from launch. A missing or empty extra does nothing. A URL on the
     * game host with openType=webin loads in the game view, and every other URL goes to the
     * external browser.
     */
    private void jumpByIntent(Intent intent) {
        try {
            final String jumpUrl = intent.getStringExtra("jumpUrl");
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            Uri uri = Uri.parse(jumpUrl);
            String openType = uri.getQueryParameter("openType");
            if ("webin".equals(openType) && isGameHostUrl(uri)) {
                webView.loadUrl(jumpUrl);
            } else {
                CommonUtils.openBrowser(this, jumpUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for http or https URLs whose host equals the game host, compared
     * case-insensitively. Ports and paths are ignored, and a null base or a null URL host gives
     * false.
     */
    private boolean isGameHostUrl(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String base = getHostByUrl();
        String gameHost = base == null ? null : Uri.parse(base).getHost();
        return gameHost != null && gameHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Exposed to page script as window.dyGame on both WebViews. Getters return their values
     * directly, while methods that touch views, the activity or SDK UI post their work with
     * runOnUiThread.
     */
    class JavascriptInterfaceImpl {

        /**
         * 获取设备id
         *
         * @return 设备id
         */
        @JavascriptInterface
        public String getImei() {
            // Returns whatever device id CheckTask reports for the application context.
            return CheckTask.getDeviceId(getApplicationContext());
        }

        @JavascriptInterface
        public String getDyChannel() {
            return ChannelUtil.getMelviLiaSdkChannel(getApplicationContext());
        }

        // 跳转到在线客服界面
        @JavascriptInterface
        public void startQiYuKefu(final String jsonStr) {
            // Parses the page's JSON into dyUserInfo and then opens the customer-service chat with
            // the qq value. Missing keys become empty strings through optString, and invalid JSON
            // is caught and logged, so nothing opens.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        dyUserInfo.setUid(json.optString("uid")); // 平台用户id
                        dyUserInfo.setUsername(json.optString("username")); // 平台用户名
                        dyUserInfo.setLevel(json.optString("level")); // 用户等级
                        dyUserInfo.setTotalRecharge(json.optString("payamount")); // 总充值
                        dyUserInfo.setPower(json.optString("power")); // 战斗力
                        dyUserInfo.setRoleName(json.optString("role_name")); // 角色名称
                        dyUserInfo.setVipLevel(json.optString("vip")); // vip等级
                        dyUserInfo.setServerName(json.optString("zone_name")); // 服务器
                        dyUserInfo.setGameName(json.optString("game_name")); // 游戏名称
                        dyUserInfo.setQq(json.optString("qq")); // 联系方式qq
                        dyUserInfo.setTotalPayAmount(json.optString("total_payamount")); // 累充金额
                        dyUserInfo.setMobile(json.optString("mobile")); // 电话
                        dyUserInfo.setMessage(json.optString("message")); // 用户发送的留言信息
                        CommonUtils.startQQKeFuCRM(MainActivity.this, json.optString("qq"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 截屏保存到相册
        @JavascriptInterface
        public void screenShot() {
            // Captures the game WebView, not the pay view, as a bitmap and saves it. The success
            // toast is shown without checking the result of the save.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = CommonUtils.createBitmap(webView);
                    CommonUtils.saveBitmapGallery(getApplicationContext(), bitmap);
                    ToastUtils.showShort("保存相册成功");
                }
            });
        }

        // 显示toast
        @JavascriptInterface
        public void showToast(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null text shows the default timeout message. This is what the
                    // payment timeout script gets when its element has no text.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showShort("请求超时，请稍后再试！", Gravity.CENTER);
                    } else {
                        ToastUtils.showShort(text, Gravity.CENTER);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            return DeviceInfoUtils.getDeviceInfoJson();
        }

        @JavascriptInterface
        public void openBrowser(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Despite its name, this method hands the URL to PageJumpUtils with the
                    // application context; it does not call CommonUtils.openBrowser.
                    PageJumpUtils.jump(getApplicationContext(), url);
                }
            });
        }

        // 绑定游戏账号
        @JavascriptInterface
        public void bindGame(final String uid) {
            Log.i("json", "uid = " + uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binds the page-supplied uid through the id SDK on the UI thread; the uid is
                    // logged first.
                    DyIdApi.getApi().bindGame(getApplicationContext(), uid);
                }
            });
        }

        // 登录
        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts the SDK login. Its result comes back through the OnLoginCallback set
                    // in onCreate as a javascript:onLoginSuccess or onLoginFailure call.
                    DyApiImpl.getDyApi().login(MainActivity.this, true);
                }
            });
        }

        // 切换账号
        @JavascriptInterface
        public void switchAccount() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads the originally loaded game URL before logging out of the SDK, so the
                    // page restarts from its first state.
                    webView.loadUrl(firstUrl);
                    DyApiImpl.getDyApi().loginOut();
                }
            });
        }

        @JavascriptInterface
        public String getAppPackageName() {
            // Returns a fixed string rather than reading this app's package name.
            return "com.melvilia.jiuzhouxianjianzhuan";
        }

        @JavascriptInterface
        public int getVersionVode() {
            // Returns a fixed value rather than reading the installed version from package info.
            return 6;
        }
    }

    /**
     * Adds an overlay view straight to the window's decor view unless the activity is finishing;
     * failures are logged and ignored.
     */
    public void showView(View v) {
        try {
            if (!isFinishing()) {
                ((ViewGroup) getWindow().getDecorView()).addView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideView(View v) {
        try {
            if (!isFinishing()) {
                ViewGroup vg = (ViewGroup) getWindow().getDecorView();
                // Removing only views that are present makes repeated hide calls harmless.
                if (vg.indexOfChild(v) != -1) {
                    vg.removeView(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the SDKs and the pending payment timeout, then tears down both WebViews. The finally
     * block makes sure super.onDestroy runs even if a teardown step throws.
     */
    @Override
    protected void onDestroy() {
        try {
            DyApiImpl.getDyApi().onDestroy(this);
            DyAdHelper.getApi().onDestroy(this);
            if (timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            // The client is detached before destroy, so no navigation callbacks reach this
            // activity during teardown. The field is nulled so later code sees that no view
            // remains.
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViewsInLayout();
                webView.removeAllViews();
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
            if (payWebView != null) {
                payWebView.destroy();
                payWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Entry point for callers holding any Context. NEW_TASK lets a non-activity context start the
     * activity, and the url travels as the jumpUrl extra that jumpByIntent reads.
     */
    public static void launch(Context c, String url) {
        Intent i = new Intent(c, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("jumpUrl", url);
        c.startActivity(i);
    }
}
