/*
 * Runs the ad helper end to end under Robolectric against the stub server that HelperServerTest
 * starts. Each test puts a task link on the clipboard, calls DyAdHelper init and onCreate on one
 * shared Activity, and waits until the OpenHelper singleton holds its rules and popup flag. The
 * test then drives the public API (getAward, uploadRoleInfo, updateInfo, onDestroy) and checks the
 * results through request counts per path, values saved in SPManager, the latest ShadowDialog and
 * views the helper keeps. The user and task ids chosen in each test decide which outcome is
 * expected.
 */
package com.melvilia.dyhelper.open;

import static com.melvilia.TestUtils.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.melvilia.dyhelper.HelperServerTest;
import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.api.AllApi;
import com.melvilia.dyhelper.sdk.ui.BindFailDialog;
import com.melvilia.dyhelper.sdk.ui.FloatPanelDialog;
import com.melvilia.dyhelper.sdk.ui.FriendlyDialog;
import com.melvilia.dyhelper.sdk.ui.RiskDialog;
import com.melvilia.dyhelper.sdk.ui.ScopeDialog;
import com.melvilia.dyhelper.sdk.utils.FormatUtils;
import com.melvilia.dyhelper.sdk.utils.SPManager;
import com.melvilia.dyhelper.sdk.view.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DyAdHelperTest extends HelperServerTest {
    /**
     * The app's own package name; launching with any other package takes the bind-fail path.
     */
    private static final String APP = "com.melvilia.gameh5";
    /**
     * Created by the first launch of a test and reused afterwards, so every onCreate in a test
     * sees the same Activity.
     */
    private Activity activity;

    /**
     * Writes the clipboard link before onCreate, which is expected to consume it, then advances
     * the main looper 2 s so posted work runs. init happens only on the first launch in a test, so
     * relaunches reuse the same helper setup.
     */
    private OpenHelper launch(String user, String task, String packageName) {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "https://h5.example/go?media_id=88&task_id="
                + task + "&packageName=" + packageName + "&user_id=" + user));
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            DyAdHelper.getApi().init(app, "dyid_app_145993", "dyid_key_145993");
        }
        DyAdHelper.getApi().onCreate(activity);
        idle(2000);
        return OpenHelper.getInstance();
    }

    /** Launched with the task's parameters; the config, the rules and the first claim are in. */
    private OpenHelper ready(String user, String task) throws Exception {
        OpenHelper helper = launch(user, task, APP);
        // gameForcePopup >= 0 together with non-null rules is what these tests treat as the config
        // having arrived.
        await(() -> helper.rulesJsonString != null && helper.gameForcePopup >= 0);
        return helper;
    }

    /**
     * Counts every request to the claim path, whatever its parameters, over the whole test, so
     * expected numbers include the claim made at launch.
     */
    private int claims() {
        return sent("/tasks/account", null, null);
    }

    /**
     * Expects the risk request to carry the app id given to init, the task id to be saved, the
     * clipboard to be left empty, the currency unit and rule-type map to be parsed, and the
     * floating ball to be attached.
     */
    @Test
    public void onCreateTakesTheClipboardParametersAndLoadsTheHelper() throws Exception {
        OpenHelper helper = ready("u1", "5001");
        // The ball and award count come later than the rules, so the test waits for them
        // separately.
        await(() -> helper.redIv != null && helper.awardCount > 0);
        assertEquals("dyid_app_145993", stub.last("/dyid/risk").get("app_id"));
        assertEquals("5001", SPManager.getValue(app, "task_id"));
        assertEquals("", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("元", helper.getConfigInfo().currencyUnit);
        assertEquals("role_gold", helper.getConfigInfo().ruleTypesMap.get("302"));
        assertTrue(helper.redIv.isAttachedToWindow());
    }

    /**
     * Launching for another package with nothing saved is expected to end on BindFailDialog and
     * leave clip_Params empty.
     */
    @Test
    public void anotherGameWithNothingSavedShowsBindFail() throws Exception {
        launch("u1", "5001", "com.other.game");
        await(() -> ShadowDialog.getLatestDialog() instanceof BindFailDialog);
        assertEquals("", SPManager.getValue(app, "clip_Params"));
    }

    /**
     * Trace: ready gives claim 1 and one config request. A relaunch with the same task 5001 gives
     * claim 2 while config stays at 1. Task 5002 then sends a config request with advert_id 5002.
     */
    @Test
    public void aNewTaskReloadsTheConfigTheSameOneDoesNotAndActivitiesAreListedOnce() throws Exception {
        ready("u1", "5001");
        launch("u1", "5001", APP);
        await(() -> claims() == 2);
        assertEquals(1, sent("/index.php/tools/config", null, null));
        launch("u1", "5002", APP);
        await(() -> sent("/index.php/tools/config", "advert_id", "5002") == 1);
        // After three onCreate calls, a newly created Activity must appear in activityList exactly
        // once.
        Activity next = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(1, Collections.frequency(OpenHelper.getInstance().activityList, next));
    }

    /**
     * User u2 gets no ball (redIv null). Claims go 1, then 2 after 60 s of looper time, and stay
     * at 2 after another 60 s, while today's scan counter reads 1.
     */
    @Test
    public void scanClaimsEveryIntervalUpToTheDailyCount() throws Exception {
        OpenHelper helper = ready("u2", "5002");
        assertNull(helper.redIv);
        await(() -> claims() == 1);
        idle(60000);
        await(() -> claims() == 2);
        idle(60000);
        // The real sleep gives background request threads time to send any extra claim before the
        // count is checked.
        Thread.sleep(300);
        assertEquals(2, claims());
        assertEquals(1, SPManager.getValueInt(app, "scan_" + FormatUtils.getTodayDate(), 0));
    }

    /**
     * getAward is expected to slide awardsView in: after 1.1 s its translationX is positive and
     * its right edge stays inside the parent. A level-1 role then brings up ScopeDialog. Clicking
     * the ball's parent opens FloatPanelDialog with the first rule row, and dismissing it swaps
     * the ball image. The test also expects one float-click log and two game_account requests, and
     * the close icon hides the tip after 1.1 s.
     */
    @Test
    public void theBallOpensThePanelAndTheTipCloses() throws Exception {
        OpenHelper helper = ready("u1", "5001");
        await(() -> helper.redIv != null);
        DyAdHelper.getApi().getAward();
        await(() -> helper.awardsView.getVisibility() == View.VISIBLE);
        idle(1100);
        assertTrue(helper.awardsView.getTranslationX() > 0 && helper.awardsView.getLeft() + helper.awardsView.getTranslationX()
                + helper.awardsView.getWidth() <= ((View) helper.awardsView.getParent()).getWidth());
        assertEquals(app.getResources().getIdentifier("dy_helper_red_get_award", "drawable", APP), shadowOf(helper.redIv.getDrawable()).getCreatedFromResId());
        DyAdHelper.getApi().uploadRoleInfo(role("r2", 0, 1, 0));
        await(() -> ShadowDialog.getLatestDialog() instanceof ScopeDialog);
        assertEquals("本任务只限「1区」的角色「剑仙」参与", ((ScopeDialog) ShadowDialog.getLatestDialog()).scopeTv.getText().toString());
        ((View) helper.redIv.getParent()).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof FloatPanelDialog);
        assertEquals("角色达到30级  +2元", ((TextView) ((FloatPanelDialog) panel).rulesLayout.getChildAt(0)).getText().toString());
        panel.dismiss();
        idle(10);
        assertEquals(app.getResources().getIdentifier("dy_helper_red_make_task", "mipmap", APP), shadowOf(helper.redIv.getDrawable()).getCreatedFromResId());
        await(() -> sent("/little_helper/log", "click_type", "HELPER_FLOAT_CLICK") == 1 && sent("/tools/game_account", null, null) == 2);
        helper.awardsCloseIv.performClick();
        idle(1100);
        assertEquals(View.GONE, helper.awardsView.getVisibility());
    }

    /**
     * Sets only id, turn, level and power; every other field keeps the DyAdRoleInfo default.
     */
    private static DyAdRoleInfo role(String roleId, int turn, int level, long power) {
        DyAdRoleInfo role = new DyAdRoleInfo();
        role.setRoleId(roleId);
        role.setTurn(turn);
        role.setRoleLevel(level);
        role.setPower(power);
        return role;
    }

    /**
     * Role r100 at turn 1, level 5 is expected to save 30 as the rewarded level and show an award
     * text starting with 5元. The level-6 upload adds no claim. The JSON upload with power 60000
     * saves 50000, so claims total 3: launch, level and power.
     */
    @Test
    public void roleLevelAndPowerClaimPastTheRewardedValues() throws Exception {
        OpenHelper helper = ready("u1", "5001");
        await(() -> helper.redIv != null);
        DyAdHelper.getApi().uploadRoleInfo(role("r100", 1, 5, 0));
        await(() -> SPManager.getValueLong(app, "already_cpl_level", 0) == 30);
        assertTrue(helper.awardsDescTv.getText().toString().startsWith("恭喜获得5元"));
        DyAdHelper.getApi().uploadRoleInfo(role("r100", 1, 6, 0));
        DyAdHelper.getApi().uploadRoleInfo("{\"roleId\":\"r100\",\"power\":60000}");
        await(() -> SPManager.getValueLong(app, "already_cpl_power", 0) == 50000);
        assertEquals(3, claims());
    }

    /**
     * Rule type 302 maps to role_gold. Gold 1500 gives claim 2; 2500 gives claim 3 and saves 2000
     * under key "302"; 2600 crosses no higher threshold, so claims stay at 3.
     */
    @Test
    public void ruleTypeValuesClaimEachHigherThreshold() throws Exception {
        ready("u1", "5001");
        DyAdHelper.getApi().updateInfo(Collections.singletonMap("gold", 1500.0));
        await(() -> claims() == 2);
        DyAdHelper.getApi().updateInfo(Collections.singletonMap("gold", 2500.0));
        await(() -> claims() == 3);
        assertEquals(2000, SPManager.getValueLong(app, "302", 0));
        DyAdHelper.getApi().updateInfo(Collections.singletonMap("gold", 2600.0));
        Thread.sleep(300);
        assertEquals(3, claims());
    }

    /**
     * The first updateInfo gives claim 2. Two immediate repeats send nothing. After 30 s of looper
     * time one more claim arrives (3), and today's passive counter reads 2.
     */
    @Test
    public void passiveClaimsWaitForTheIntervalAndStopAtTheDailyCap() throws Exception {
        ready("u1", "5001");
        DyAdHelper.getApi().updateInfo();
        await(() -> claims() == 2);
        DyAdHelper.getApi().updateInfo();
        DyAdHelper.getApi().updateInfo();
        Thread.sleep(300);
        assertEquals(2, claims());
        idle(30000);
        await(() -> claims() == 3);
        assertEquals(2, SPManager.getValueInt(app, "passive_" + FormatUtils.getTodayDate(), 0));
    }

    /**
     * For u3 on task 5002 a role upload still makes a claim (2), but nothing is saved as the
     * rewarded level, and a later updateInfo sends no claim.
     */
    @Test
    public void withoutAnAwardNothingIsStoredAndPassiveClaimsAreOff() throws Exception {
        ready("u3", "5002");
        DyAdHelper.getApi().uploadRoleInfo(role("", 0, 15, 0));
        await(() -> claims() == 2);
        Thread.sleep(300);
        idle(10);
        assertEquals(0, SPManager.getValueLong(app, "already_cpl_level", 0));
        DyAdHelper.getApi().updateInfo();
        Thread.sleep(300);
        assertEquals(2, claims());
    }

    /**
     * Users u421, u522 and u530 each get a different first-claim dialog: ScopeDialog with the
     * new-account message, RiskDialog and FriendlyDialog. The friendly dialog lists 3 games whose
     * texts end with the currency unit. After it is dismissed, getAward makes claim 4 but opens no
     * new dialog.
     */
    @Test
    public void theFirstClaimShowsTheDialogOfItsCode() throws Exception {
        launch("u421", "5001", APP);
        await(() -> ShadowDialog.getLatestDialog() instanceof ScopeDialog);
        assertEquals("本任务仅限新注册的账号参与", ((ScopeDialog) ShadowDialog.getLatestDialog()).message);
        launch("u522", "5001", APP);
        await(() -> ShadowDialog.getLatestDialog() instanceof RiskDialog);
        launch("u530", "5001", APP);
        await(() -> ShadowDialog.getLatestDialog() instanceof FriendlyDialog);
        FriendlyDialog friendly = (FriendlyDialog) ShadowDialog.getLatestDialog();
        await(() -> friendly.gamesLayout.getChildCount() == 3);
        assertTrue(((TextView) friendly.gamesLayout.getChildAt(0)).getText().toString().endsWith("元"));
        friendly.dismiss();
        DyAdHelper.getApi().getAward();
        await(() -> claims() == 4);
        Thread.sleep(300);
        idle(10);
        assertEquals(friendly, ShadowDialog.getLatestDialog());
    }

    /**
     * The popup flag is turned off before any launch. The other-package launch sends no claim, the
     * app launch sends one, and no dialog appears for either.
     */
    @Test
    public void withTheForcedPopupOffNeitherBindFailNorTheClaimShowsADialog() throws Exception {
        OpenHelper.getInstance().gameForcePopup = 0;
        launch("u530", "5001", "com.other.game");
        launch("u530", "5001", APP);
        await(() -> claims() == 1);
        Thread.sleep(300);
        idle(10);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Parameters saved in clip_Params and a saved play time of 30 replace the clipboard link, and
     * init gets no ids. The start log carries use_time 30. Setting 89 and then resuming and
     * pausing 1.1 s apart reports 90, which is 89 plus one second. Without an app id no risk
     * request is sent.
     */
    @Test
    public void playTimeIsReportedAtStartAndFromNinetySeconds() throws Exception {
        SPManager.putValue(app, "clip_Params", "media_id=88&task_id=5001&user_id=u1");
        SPManager.putValueLong(app, "game_play_time", 30);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DyAdHelper.getApi().init(app);
        DyAdHelper.getApi().onCreate(controller.get());
        await(() -> sent("/little_helper/log", "use_time", "30") == 1 && sent("/little_helper/log", "click_type", "HELPER_SDK_START") == 1);
        idle(500);
        SPManager.putValueLong(app, "game_play_time", 89);
        controller.pause().resume();
        Thread.sleep(1100);
        controller.pause();
        await(() -> sent("/little_helper/log", "use_time", "90") == 1);
        assertEquals(0, sent("/dyid/risk", null, null));
    }

    /**
     * onDestroy is expected to clear FloatWindow and detach the ball. A game user id set
     * afterwards appears as user_id=g9 in the Base64-decoded data that bindMember sends.
     */
    @Test
    public void onDestroyRemovesTheBallAndTheGameUserIdIsStored() throws Exception {
        OpenHelper helper = ready("u1", "5001");
        await(() -> helper.redIv != null);
        DyAdHelper.getApi().onDestroy(activity);
        assertNull(FloatWindow.get());
        assertFalse(helper.redIv.isAttachedToWindow());
        DyAdHelper.getApi().setGameUserId("g9");
        AllApi.bindMember(app);
        await(() -> stub.last("/bind_member") != null);
        assertTrue(new String(Base64.getDecoder().decode(stub.last("/bind_member").get("data"))).contains("user_id=g9"));
    }
}
