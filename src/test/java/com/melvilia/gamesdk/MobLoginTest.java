/*
 * Exercises the SDK's one-tap phone login against the stub server under Robolectric. Each test
 * sets the device's line number through the shadow TelephonyManager or seeds PhoneHistory, then
 * taps LUA's phone entry. It then checks which screen follows: SMS login (LPA), the saved-number
 * dialog MobLocalDialog, or the SecVerify auth page, which has no class here and is found by its
 * button text through onPage. MobRoutes.closedKeys makes the server refuse one-tap login for a
 * key.
 */
package com.melvilia.gamesdk;

import static com.melvilia.TestUtils.await;
import static com.melvilia.TestUtils.byText;
import static com.melvilia.TestUtils.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.gamesdk.c.ui.WebViewActivity;
import com.melvilia.gamesdk.c.utils.mob.MobHelper;
import com.melvilia.gamesdk.c.utils.mob.MobLocalDialog;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LPA;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.ui.register.PRA;
import com.melvilia.gamesdk.ui.register.RegisterSuccessDialog;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.store.PhoneHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.MobRoutes;

public class MobLoginTest extends GameSdkTestBase {

    /**
     * The SecVerify stub reads this number via getLine1Number, so an empty string makes its verify
     * fail instead of showing the auth page.
     */
    void phone(String number) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    /**
     * The request count taken before the tap is handed to answered as the baseline, so the wait is
     * tied to this tap's request and not to one left from an earlier call in the same test.
     */
    void oneClick() throws Exception {
        int before = count(stub, "/auth/search_verify");
        LUA.show(activity);
        click(shown(LUA.class), "phone_tv");
        answered("/auth/search_verify", before);
    }

    /** The newest showing dialog holding a view with this text. */
    static View onPage(String text) {
        // Walks from newest to oldest so the top dialog wins when several carry the text;
        // ShadowDialog keeps dismissed dialogs in this list, hence the isShowing check.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View view = dialog.isShowing() ? byText(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                return view;
            }
        }
        // Null when no showing dialog has the text; tests use this with assertNull to prove the
        // auth page has closed.
        return null;
    }

    @Test
    public void serverSayingNoANumberlessDeviceOrAnUnresolvedNumberLeadsToSmsLogin() throws Exception {
        // With this key closed on the server, the SDK goes to SMS login without the auth page ever
        // showing, as the assertNull below checks.
        MobRoutes.closedKeys.add("mob_app_key_145993");
        phone("13900000009");
        oneClick();
        await(() -> shown(LPA.class) != null);
        assertNull(onPage("本机号码一键登录"));
        shown(LPA.class).dismiss();
        // Cleared so that the next two failures come from the device side, not from the server's
        // answer for the key.
        MobRoutes.closedKeys.clear();
        // An empty number makes SecVerify.verify post onFailure, and the SDK again lands on LPA.
        phone("");
        oneClick();
        await(() -> shown(LPA.class) != null);
        shown(LPA.class).dismiss();
        // This 11-character number gets the auth page, shown as 021****0009; its token
        // "token:02100000009" goes to the server, and the flow still ends on LPA.
        phone("02100000009");
        oneClick();
        await(() -> onPage("本机号码一键登录") != null);
        onPage("本机号码一键登录").performClick();
        await(() -> shown(LPA.class) != null);
        // The progress dialog of the verify step must be gone once the failure has moved the
        // player to LPA.
        assertNull(shown(ProgressDialog.class));
    }

    @Test
    public void historyShowsTheLocalDialogToPickAPhoneAgreeAndLogIn() throws Exception {
        // Saved numbers make the one-tap entry open MobLocalDialog in place of the SecVerify page.
        PhoneHistory.addPhoneHistory(app, "13800000001");
        PhoneHistory.addPhoneHistory(app, "13800000002");
        oneClick();
        await(() -> shown(MobLocalDialog.class) != null);
        MobLocalDialog local = shown(MobLocalDialog.class);
        // History is listed newest first, so index 1 is 13800000001.
        String second = DyMobApi.getHistoryPhoneList(app).get(1);
        click(local, "arrow_down_iv");
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        // performClick on a row built by getView reaches only a listener set on that row view, not
        // the ListView's item listener.
        list.getAdapter().getView(1, null, list).performClick();
        // Masking keeps three digits, four stars, the last four: 13800000001 shows as 138****0001.
        assertEquals(second.substring(0, 3) + "****" + second.substring(7), text(local, "phone_num_tv"));

        click(local, "protrocal_tv");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("/member/agree"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        ((CheckBox) view(local, "agree_ck")).setChecked(false);
        // With agree_ck unchecked, login_tv first raises an AlertDialog; its positive button lets
        // the login go on.
        click(local, "login_tv");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !events.isEmpty());
        // The account logged in is the number picked from the popup, not the newest one.
        assertEquals(second, DyUserInfo.getUserInfo().getUsername());
        assertTrue(events.get(0).startsWith("success"));
    }

    @Test
    public void secVerifyPageLogsInWithTheDevicesNumber() throws Exception {
        phone("13900000009");
        oneClick();
        await(() -> onPage("本机号码一键登录") != null);
        onPage("本机号码一键登录").performClick();
        await(() -> !events.isEmpty());
        assertEquals("13900000009", DyUserInfo.getUserInfo().getUsername());
        // The token from the auth page's login button reaches /auth/verify unchanged as mob_token.
        assertEquals("token:13900000009", stub.last("/auth/verify").get("mob_token"));
        assertTrue(DyMobApi.hasMobHistory(app));
        // upload_info may arrive after the login event, so it gets its own wait.
        await(() -> stub.last("/auth/upload_info") != null);
        assertEquals("13900000009", stub.last("/auth/upload_info").get("mobile"));
        // Mode 1 is what a resolved token leaves in PhoneHistory.verifyMode (see DyMobApiTest).
        assertEquals("1", stub.last("/auth/upload_info").get("verify_mode"));
    }

    @Test
    public void localDialogLinksLeadToTheirScreens() throws Exception {
        PhoneHistory.addPhoneHistory(app, "13800000001");
        phone("13900000009");
        // Matched by index: back_iv to LUA, password_register_tv to PRA, sms_code_tv to LPA;
        // resume_tv has no class, so it is checked by the auth page's text, reachable because a
        // number is set.
        String[] links = {"back_iv", "password_register_tv", "sms_code_tv", "resume_tv"};
        List<Class<? extends Dialog>> screens = List.of(LUA.class, PRA.class, LPA.class);
        for (int i = 0; i < links.length; i++) {
            // Shown anew each round because every link closes it.
            MobLocalDialog.show(activity);
            MobLocalDialog local = shown(MobLocalDialog.class);
            click(local, links[i]);
            assertFalse(local.isShowing());
            assertNotNull(i < screens.size() ? shown(screens.get(i)) : onPage("本机号码一键登录"));
        }
    }

    @Test
    public void secVerifyLinksAndBackLeadToTheirScreens() throws Exception {
        phone("13900000009");
        String[][] links = {{"游客注册登录", "guest"}, {"设置密码注册", "register"}, {"验证码登录", "sms"}};
        for (String[] link : links) {
            MobHelper.verify(activity);
            // Runs posted main-thread work so the auth page is up before onPage searches it.
            ShadowLooper.idleMainLooper();
            onPage(link[0]).performClick();
            assertNull(onPage("本机号码一键登录"));
        }
        // The guest link ends in a RegisterSuccessDialog after a server call, so it is awaited;
        // the PRA and LPA opened by the other links are still showing.
        await(() -> shown(RegisterSuccessDialog.class) != null);
        assertNotNull(shown(PRA.class));
        assertNotNull(shown(LPA.class));
        // Cancelling this last auth page makes the stub call onUserCanceled, and the SDK returns
        // to LUA.
        MobHelper.verify(activity);
        ShadowLooper.idleMainLooper();
        ((Dialog) ShadowDialog.getLatestDialog()).cancel();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(LUA.class));
    }
}
