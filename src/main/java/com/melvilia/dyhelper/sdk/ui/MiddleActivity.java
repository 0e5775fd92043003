/*
 * Acts as a landing screen opened with a URI whose media_id, uid and advert_id query parameters
 * start a game task. Control runs from initData to requestPermissions to initAfterPermissions,
 * which fetches game info, fills the card and calls download to launch, install or download the
 * game while the card shows progress. The visibility of contentParentLayout is shared state:
 * download callbacks set it, and onStop and the outside-tap listener close the screen only while
 * it is GONE. lastAdvertId lets repeated permission results and new intents re-enter this path
 * without redoing the same task.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.melvilia.dyhelper.sdk.api.AllApi;
import com.melvilia.dyhelper.sdk.download.DownloadInfo;
import com.melvilia.dyhelper.sdk.download.DownloadManager;
import com.melvilia.dyhelper.sdk.download.OnDownloadCallback;
import com.melvilia.dyhelper.sdk.http.HttpCallback;
import com.melvilia.dyhelper.sdk.http.xutils.x;
import com.melvilia.dyhelper.sdk.utils.CommonUtils;
import com.melvilia.dyhelper.sdk.utils.FormatUtils;
import com.melvilia.dyhelper.sdk.utils.JSONUtils;
import com.melvilia.dyhelper.sdk.utils.LoadingUtils;
import com.melvilia.dyhelper.sdk.utils.LogUtils;
import com.melvilia.dyhelper.sdk.utils.RS;
import com.melvilia.dyhelper.sdk.utils.SPManager;
import com.melvilia.dyhelper.sdk.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

public class MiddleActivity extends Activity {
    /**
     * Checked in full on every requestPermissions pass; the result handler looks only at the
     * READ_PHONE_STATE entry.
     */
    public String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    public Activity activity;
    public View parentLayout;
    public String advertId;

    public ProgressBar progressBar;
    public ImageView iconIv;
    public TextView nameTv;
    public TextView descriptionTv;
    public TextView leftTimeTv;
    public ImageView closeIv;
    public TextView speedTv;
    public TextView totalSizeTv;
    public View contentParentLayout;

    /**
     * Built in the getGameInfo success callback and read by download; it stays null until a
     * successful response.
     */
    public DownloadInfo downloadInfo;
    /**
     * Advert id last passed to getGameInfo, compared in initAfterPermissions so the same id is
     * never fetched twice in a row.
     */
    public String lastAdvertId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RS.getLayoutId(this, "dy_helper_middle_activity"));
        activity = this;
        // Views must be bound before initListener attaches to them and before any later callback
        // writes to them.
        initView();
        initData();
        initListener();
        requestPermissions();
    }

    /**
     * Generic overload taking a view name; the result is cast to whatever view type the caller
     * assigns it to.
     */
    public <T extends View> T findViewById(String r) {
        return super.findViewById(RS.getId(this, r));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (permissions != null) {
                // permissions and grantResults are parallel arrays, so index i pairs a permission
                // with its result.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                        if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // 没有读取手机状态权限，提示用户打开
                            new AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage("我们需要读取手机状态权限，如果不开启，可能会影响您的奖励")
                                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions();
                                        }
                                    }).show();
                        }
                        // Stops after the first READ_PHONE_STATE entry, whether or not it was
                        // granted.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the permission was granted, so the task goes on after a denial; a
        // later grant from the dialog comes back here and is stopped by the lastAdvertId check.
        initAfterPermissions();
    }

    private void requestPermissions() {
        try {
            boolean needGrant = false;
            for (String permission : permissions) {
                int per = ActivityCompat.checkSelfPermission(this, permission);
                if (per != PackageManager.PERMISSION_GRANTED) {
                    // One missing permission is enough to request the whole array again with
                    // request code 0.
                    needGrant = true;
                    break;
                }
            }
            if (needGrant) {
                ActivityCompat.requestPermissions(this, permissions, 0);
            } else {
                // With everything already granted no system prompt appears, so the task starts
                // here directly.
                initAfterPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAfterPermissions() {
        if (!TextUtils.isEmpty(advertId)) {
            // 拒绝后再次授权也会走到这里，同一任务不重复拉取和下载
            if (advertId.equals(lastAdvertId)) {
                return;
            }
            lastAdvertId = advertId;
            getGameInfo(advertId);
            // bindMember is called after getGameInfo starts, and only for a non-empty id that has
            // not just been handled.
            AllApi.bindMember(getApplicationContext());
        } else {
            ToastUtils.showShort(getApplicationContext(), "任务id为空，请稍后再试");
            onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that initData, which reads getIntent(), sees the new URI instead
        // of the one that first opened the screen.
        setIntent(intent);
        initData();
        // Re-enters the same permission path; an unchanged advert id is filtered out in
        // initAfterPermissions.
        requestPermissions();
    }

    // 权限弹窗只让页面暂停，下载中离开也保留进度，其余离开时关闭
    @Override
    public void onStop() {
        super.onStop();
        // onStarted and onProgress set the card VISIBLE and a download failure sets it GONE, so
        // this check tells whether a download card is on screen.
        if (contentParentLayout.getVisibility() == View.GONE) {
            onBackPressed();
        }
    }

    private void getGameInfo(String advertId) {
        // The loading indicator is hidden in both callbacks before any other work, including the
        // paths that close the screen.
        LoadingUtils.showLoading(getActivity());
        AllApi.getGameInfo(this, advertId, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingUtils.hideLoading();
                LogUtils.i("获取游戏信息返回 = " + result);
                if (JSONUtils.isResponseOK(result)) {
                    downloadInfo = new DownloadInfo();
                    JSONObject data = JSONUtils.formatJSONObjectWithData(result);
                    // optString returns an empty string for a missing key, so absent fields show
                    // as blank text and an absent url is caught by the empty-URL check in
                    // download.
                    downloadInfo.setDownloadUrl(data.optString("url"));
                    downloadInfo.setIntro(data.optString("introduction"));
                    downloadInfo.setName(data.optString("name"));
                    downloadInfo.setSize(data.optString("size"));
                    downloadInfo.setIconUrl(data.optString("icon"));
                    downloadInfo.setPackageName(data.optString("package_name"));
                    String priceDesc = data.optString("price_desc");

                    x.image().bind(iconIv, downloadInfo.getIconUrl());
                    nameTv.setText(downloadInfo.getName());
                    // The size is shown as given with a unit appended, e.g. "56" becomes "56MB".
                    totalSizeTv.setText(downloadInfo.getSize() + "MB");
                    descriptionTv.setText(downloadInfo.getIntro());
                    descriptionTv.append("\n");
                    // priceDesc is placed inside an orange font tag and rendered through
                    // Html.fromHtml on a new line below the introduction.
                    descriptionTv.append(Html.fromHtml(String.format("距离开始<font color='#FF7C08'>%s</font>任务", priceDesc)));

                    download();
                } else {
                    // On a non-OK response the raw response string is shown as the toast text
                    // before closing.
                    ToastUtils.showShort(getBaseContext(), result);
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LoadingUtils.hideLoading();
                ToastUtils.showShort(getApplicationContext(), message);
                onBackPressed();
            }
        });
    }

    private void download() {
        if (downloadInfo == null) {
            ToastUtils.showShort(getApplicationContext(), "当前游戏数据为空，请返回重试");
            onBackPressed();
            return;
        }
        // The checks run in order: an installed app is launched first, then installApk is tried,
        // and only when it returns false is the URL checked and a download started.
        if (CommonUtils.isAppInstalled(getApplicationContext(), downloadInfo.getPackageName())) {
            ToastUtils.showShort(getApplicationContext(), "游戏正在启动，请尽情玩耍");
            DownloadManager.getInstance().launchApp(getApplicationContext(), downloadInfo.getPackageName());
            onBackPressed();
            return;
        }
        if (DownloadManager.getInstance().installApk(getApplicationContext(), downloadInfo)) {
            onBackPressed();
            return;
        }
        if (TextUtils.isEmpty(downloadInfo.getDownloadUrl())) {
            ToastUtils.showShort(getApplicationContext(), "下载地址为空");
            onBackPressed();
            return;
        }
        DownloadManager.getInstance().download(getApplicationContext(), downloadInfo, new OnDownloadCallback() {
            @Override
            public void onStarted() {
                contentParentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress, long speed, long writeSize, long totalSize) {
                // speed is formatted as a size with "/s" appended.
                String speedStr = FormatUtils.formatFileSize(speed) + "/s";
                speedTv.setText(speedStr);

                // Integer division gives whole seconds: total 50,000,000, written 20,000,000 and
                // speed 1,000,000 give 30. A speed of 0 or a remainder smaller than one second of
                // speed gives 0, which selects the fallback text.
                long lastSize = totalSize - writeSize;
                long remainTime;
                if (speed > 0)
                    remainTime = lastSize / speed;
                else
                    remainTime = 0;
                if (remainTime > 0)
                    leftTimeTv.setText(String.format("大约还有%s", CommonUtils.secondToTime(remainTime)));
                else
                    leftTimeTv.setText("再忍忍，马上就好了");
                // Set on every progress update, not only in onStarted, so the card is visible even
                // when progress arrives first.
                contentParentLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(File file) {
                onBackPressed();
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtils.showShort(getApplicationContext(), "下载失败，请重试");
                // Hiding the card before closing leaves the GONE state that onStop and the
                // outside-tap listener test for.
                contentParentLayout.setVisibility(View.GONE);
                onBackPressed();
            }
        });
    }

    private void initData() {
        Uri data = getIntent().getData();
        if (data != null) {
            // getQueryParameter returns null for an absent key; a null advertId is treated as
            // empty by initAfterPermissions, which shows a toast and closes.
            String mediaId = data.getQueryParameter("media_id");
            String uid = data.getQueryParameter("uid");
            advertId = data.getQueryParameter("advert_id");
            SPManager.putValue(MiddleActivity.this, "scheme_media_id", mediaId);
            SPManager.putValue(MiddleActivity.this, "scheme_uid", uid);
        } else {
            ToastUtils.showShort(getApplicationContext(), "参数为空，请稍后再试");
            onBackPressed();
        }
    }

    private void initListener() {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the outer area closes the screen only while the card is GONE, so a download in
        // progress cannot be dismissed by a stray tap.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentParentLayout.getVisibility() == View.GONE)
                    onBackPressed();
            }
        });
    }

    private void initView() {
        progressBar = findViewById("dy_helper_progress_bar");
        speedTv = findViewById("dy_helper_speed_tv");

        parentLayout = findViewById("dy_helper_parent_layout");
        contentParentLayout = findViewById("dy_helper_content_parent_layout");

        iconIv = findViewById("dy_helper_icon_iv");
        nameTv = findViewById("dy_helper_name_tv");
        descriptionTv = findViewById("dy_helper_description_tv");
        leftTimeTv = findViewById("dy_helper_left_time_tv");
        totalSizeTv = findViewById("dy_helper_total_length_tv");
        closeIv = findViewById("dy_helper_close_iv");
    }

    public Activity getActivity() {
        // Returns the instance stored in onCreate.
        return activity;
    }
}
