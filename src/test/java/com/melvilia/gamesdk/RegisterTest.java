/*
 * Drives registration, SMS login, real-name checks and the indulge dialog against the stub server
 * through the SDK's dialogs. Each test reaches a dialog through the login API or a static show,
 * types into fields by id and clicks. It then reads the outcome from the events list (login
 * callbacks starting with "success"), DyUserInfo, the requests the stub logged, or a toast, where
 * server errors read "(code)message". GameRoutes.sentCodes exposes the SMS codes the server
 * issued.
 */
package com.melvilia.gamesdk;

import static com.melvilia.TestUtils.await;
import static com.melvilia.TestUtils.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LPA;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.ui.register.PRA;
import com.melvilia.gamesdk.ui.register.RegisterSuccessDialog;
import com.melvilia.gamesdk.ui.register.VRN;

import org.junit.Test;

import stubs.GameRoutes;

public class RegisterTest extends GameSdkTestBase {

    @Test
    public void passwordRegistrationLogsInAndRefusesATakenName() throws Exception {
        // With false the SDK shows LUA, which the next line clicks on.
        api.login(activity, false);
        click(shown(LUA.class), "register_tv");
        PRA pra = shown(PRA.class);
        type(pra, "account_et", "newbie01");
        type(pra, "password_et", "pass0001");
        click(pra, "register_tv");
        await(() -> !events.isEmpty());
        assertTrue(events.get(0).startsWith("success"));
        assertEquals("newbie01", DyUserInfo.getUserInfo().getUsername());
        PRA.show(activity);
        pra = shown(PRA.class);
        type(pra, "account_et", "newbie01");
        type(pra, "password_et", "pass0002");
        click(pra, "register_tv");
        // Baseline 1 because the first registration already hit /member/register; the wait is for
        // the reply to the second.
        answered("/member/register", 1);
        assertEquals("(1006)账号已存在", toast());
        // The refused registration adds no login event.
        assertEquals(1, events.size());
    }

    @Test
    public void quickRegistrationShowsTheCardSavesItAndPlaysIntoRealName() throws Exception {
        api.login(activity, false);
        click(shown(LUA.class), "quick_tv");
        await(() -> shown(RegisterSuccessDialog.class) != null);
        RegisterSuccessDialog card = shown(RegisterSuccessDialog.class);
        String username = text(card, "username_tv");
        // Quick registration makes up the name itself; only its "dy" prefix is fixed.
        assertTrue(username.startsWith("dy"));
        click(card, "save_photo_tv");
        assertEquals("账号密码已保存到相册", toast());
        // Saving the card writes at least one file into the public Pictures directory.
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length > 0);
        // The game is told of the login only when the player leaves the card.
        assertTrue(events.isEmpty());
        click(card, "play_game_tv");
        // Read without waiting, so the click itself delivers the event.
        assertTrue(events.get(0).startsWith("success"));
        VRN vrn = shown(VRN.class);
        // Close is visible, so real name after quick registration can be skipped; the real-name
        // game below has it GONE.
        assertEquals(View.VISIBLE, view(vrn, "close_iv").getVisibility());
        type(vrn, "name_et", "张三");
        type(vrn, "id_card_et", "110101199001011234");
        click(vrn, "confirm_tv");
        await(() -> !vrn.isShowing());
        assertEquals("实名认证成功", toast());
        assertEquals("110101199001011234", stub.last("/member/real_name").get("id_card"));
    }

    @Test
    public void smsLoginNeedsTheCodeTheServerSent() throws Exception {
        LPA.launch(activity);
        LPA lpa = shown(LPA.class);
        type(lpa, "phone_et", "13800001111");
        click(lpa, "send_tv");
        // Waits until the server has recorded a code for this phone; the first try with 000000
        // must fail.
        await(() -> GameRoutes.sentCodes.containsKey("13800001111"));
        type(lpa, "code_et", "000000");
        click(lpa, "login_tv");
        // Baseline 0: this is the first /member/sms_login request.
        answered("/member/sms_login", 0);
        assertEquals("(1003)验证码错误", toast());
        type(lpa, "code_et", GameRoutes.sentCodes.get("13800001111"));
        click(lpa, "login_tv");
        await(() -> !events.isEmpty());
        assertEquals("13800001111", DyUserInfo.getUserInfo().getUsername());
        assertFalse(lpa.isShowing());
    }

    @Test
    public void aRealNameGameTurnsTheLoginIntoRealNameFirst() throws Exception {
        // With this game id the password login below yields an IndulgeDialog instead of a success
        // event.
        api.setGameId("900001");
        // Creates the account beforehand so only the login is under test.
        register("minor001", "pw0001");
        LUA.show(activity);
        LUA lua = shown(LUA.class);
        type(lua, "account_et", "minor001");
        type(lua, "password_et", "pw0001");
        click(lua, "login_tv");
        await(() -> shown(IndulgeDialog.class) != null);
        IndulgeDialog indulge = shown(IndulgeDialog.class);
        assertEquals("去实名认证", text(indulge, "confirm_tv"));
        assertTrue(events.isEmpty());
        click(indulge, "confirm_tv");
        VRN vrn = shown(VRN.class);
        // Close hidden: real name cannot be skipped here.
        assertEquals(View.GONE, view(vrn, "close_iv").getVisibility());
        type(vrn, "name_et", "李四");
        // A three-digit id is refused with code 1005 and VRN stays open for a retry.
        type(vrn, "id_card_et", "123");
        click(vrn, "confirm_tv");
        answered("/member/real_name", 0);
        assertEquals("(1005)姓名或身份证号格式错误", toast());
        type(vrn, "id_card_et", "11010119900101123X");
        click(vrn, "confirm_tv");
        await(() -> !events.isEmpty());
        assertTrue(events.get(0).startsWith("success"));
        assertFalse(vrn.isShowing());
        LUA.show(activity);
        // After success LUA comes back filled with the saved account and password.
        assertEquals("minor001", text(shown(LUA.class), "account_et"));
        assertEquals("pw0001", text(shown(LUA.class), "password_et"));
        shown(LUA.class).dismiss();
        // With true and a saved account the SDK logs in without showing LUA: a second event
        // arrives and no LUA is shown.
        api.login(activity, true);
        await(() -> events.size() == 2);
        assertNull(shown(LUA.class));
    }

    @Test
    public void indulgeCodesPickTheirButton() throws Exception {
        // The code picks the button: 50002 gives 退出游戏, 50003 only closes the dialog, 50005 opens
        // VRN.
        assertEquals("退出游戏", text(IndulgeDialog.show(activity, "50002", "未成年人禁止游戏"), "confirm_tv"));
        IndulgeDialog other = IndulgeDialog.show(activity, "50003", "提示");
        click(other, "confirm_tv");
        assertFalse(other.isShowing());
        assertNull(shown(VRN.class));
        click(IndulgeDialog.show(activity, "50005", "请实名"), "confirm_tv");
        assertNotNull(shown(VRN.class));
    }
}
