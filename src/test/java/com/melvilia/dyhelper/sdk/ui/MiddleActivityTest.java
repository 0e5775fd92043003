/*
 * Drives MiddleActivity through its deep link against the stub server. Each test builds the
 * activity from a view intent carrying media, uid and advert_id, lets it run until it finishes
 * itself, then checks what it showed, saved, downloaded or started. Covered cases are a permission
 * prompt followed by game details and a downloaded APK passed to the installer, an APK already on
 * disk, an installed game that is launched, and failures that toast and close.
 */
package com.melvilia.dyhelper.sdk.ui;

import static com.melvilia.TestUtils.await;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.melvilia.dyhelper.HelperServerTest;
import com.melvilia.dyhelper.sdk.utils.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest extends HelperServerTest {
    private static final String GAME = "com.melvilia.xianxia";

    /** FileProvider keeps the roots of the first test's files folder; each test has its own. */
    @Before
    public void forgetFileRoots() throws Exception {
        // Reflection reaches the private static root cache; it has to be emptied before any
        // activity of this test builds a content URI.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Builds and sets up the activity for one advert id, then waits up to about 5 s, by
     * TestUtils.await, for it to finish.
     */
    private MiddleActivity open(String advertId) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dyhelper://middle?media_id=88&uid=u1&advert_id=" + advertId));
        MiddleActivity activity = Robolectric.buildActivity(MiddleActivity.class, link).setup().get();
        await(activity::isFinishing);
        return activity;
    }

    /**
     * The saved cp_user_uid is expected to reach bind_member as user_id=g7 together with
     * device_ids.
     */
    @Test
    public void theDeepLinkLoadsTheGameAndDownloadsIt() throws Exception {
        SPManager.putValue(app, "cp_user_uid", "g7");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dyhelper://middle?media_id=88&uid=u1&advert_id=7001"));
        ActivityController<MiddleActivity> controller = Robolectric.buildActivity(MiddleActivity.class, link).setup();
        MiddleActivity activity = controller.get();
        // The first thing the activity asks for is READ_PHONE_STATE; pausing before that request
        // is answered must not finish it.
        assertEquals(READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        controller.pause();
        assertFalse(activity.isFinishing());
        controller.resume();
        activity.onRequestPermissionsResult(0, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> activity.isFinishing() && activity.iconIv.getDrawable().getIntrinsicWidth() == 1);
        assertEquals("仙侠奇缘", activity.nameTv.getText().toString());
        assertEquals("56MB", activity.totalSizeTv.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());
        assertTrue(activity.speedTv.getText().toString().endsWith("/s"));
        // Expected size of the saved APK is 56 * 64 * 1024 + 2 = 3670018 bytes, read from the
        // app's external "apk" folder under the game's package name.
        assertEquals(56 * 64 * 1024 + 2, new File(app.getExternalFilesDir("apk"), GAME + ".apk").length());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        String bind = new String(Base64.getDecoder().decode(stub.last("/bind_member").get("data")));
        assertTrue(bind.contains("user_id=g7") && bind.contains("device_ids="));
    }

    /**
     * An empty APK file already named for advert 7002's package makes the activity open the
     * installer with the package-archive type. Once a game package with a launcher activity is
     * installed, advert 7001 starts that game directly and sends no download request.
     */
    @Test
    public void anInstalledGameStartsAndACompletePackageInstalls() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        new File(app.getExternalFilesDir("apk"), "com.melvilia.xinghai.apk").createNewFile();
        open("7002");
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        open("7001");
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(0, sent("/download", null, null));
    }

    /**
     * An empty advert id, an unknown advert and a failing download for 7003 each end with their
     * own toast, and the activity closes.
     */
    @Test
    public void noAdvertAFailedLoadOrAFailedDownloadToastsAndCloses() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        open("");
        assertEquals("任务id为空，请稍后再试", ShadowToast.getTextOfLatestToast());
        open("9999");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("广告不存在"));
        open("7003");
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
