/*
 * Runs the floating ball, its account panel, the coupon list and the payment dialog end to end
 * after a fresh register and login. Each test checks what the screens show, then the request the
 * server recorded through stub.last, and finally the callback text added to events.
 */
package com.melvilia.gamesdk;

import static com.melvilia.TestUtils.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.floating.FIA;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.p.PA;
import com.melvilia.gamesdk.p.coupon.CLD;
import com.melvilia.gamesdk.p.coupon.CouponInfo;
import com.melvilia.gamesdk.u.login.LUA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FloatPayTest extends GameSdkTestBase {
    /**
     * 648 is in hundredths: the payment screen must show ¥6.48 (648 / 100), while the order
     * request carries "648" unchanged.
     */
    final DyPayInfo payInfo = new DyPayInfo("cp1", "p1", "60元宝", 648);

    void login(String username) throws Exception {
        register(username, "secret00");
        loginWith(username, "secret00");
    }

    @Test
    public void ballComesBackASecondAfterOrientationWithItsRedDotAndOpensThePanel() throws Exception {
        login("floater1");
        // The ball is absent right after the orientation call and appears with its red dot shown
        // only once the main looper advances 1000 ms.
        api.setScreenOrientation(2);
        assertNull(FloatWindow.get());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        View red = activity.findViewById(RUtils.getId(app, "red_tv"));
        await(() -> red.getVisibility() == View.VISIBLE);
        View ball = (View) red.getParent();
        ball.performClick();
        FIA fia = shown(FIA.class);
        assertEquals("floater1", text(fia, "username_tv"));
        android.view.ViewGroup coupons = view(fia, "coupon_layout");
        await(() -> coupons.getChildCount() == 3);
        coupons.getChildAt(0).performClick();
        await(() -> ((TextView) coupons.getChildAt(0)).getText().toString().endsWith("已领取"));
        assertEquals("c1", stub.last("/coupon/receive").get("id"));
        // Switching account logs out, so the last event is logout and the login screen opens;
        // after it is dismissed, tapping the ball reopens it because nobody is logged in.
        click(fia, "switch_tv");
        assertEquals("logout", events.get(events.size() - 1));
        shown(LUA.class).dismiss();
        ball.performClick();
        assertNotNull(shown(LUA.class));
    }

    @Test
    public void payShowsTheOrderTheCouponRulesAndReportsAlipaysAnswerOrTheCancel() throws Exception {
        login("payer001");
        // answered(path, i) waits until claim i + 1 reaches the server, so c1, c2 and c3 are all
        // held before the coupon list loads.
        for (int i = 0; i < 3; i++) {
            new DyApi().couponReceive("c" + (i + 1), null);
            answered("/coupon/receive", i);
        }
        api.pay(activity, payInfo, (type, result) -> events.add("pay " + result));
        PA pa = shown(PA.class);
        assertEquals("60元宝", text(pa, "product_tv"));
        assertEquals("¥6.48", text(pa, "amount_tv"));

        click(pa, "coupon_tv");
        CLD cld = shown(CLD.class);
        ListView list = view(cld, "list_view");
        await(() -> list.getAdapter().getCount() == 3);
        // Clicks rows 2, 0 and 1; the asserts require only rows 0 and 1 to end selected. The extra
        // click on row 1 clears it, leaving c1, which the order must send as coupon_ids.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertFalse(((CouponInfo) list.getAdapter().getItem(2)).isSelect());
        assertTrue(((CouponInfo) list.getAdapter().getItem(0)).isSelect());
        assertTrue(((CouponInfo) list.getAdapter().getItem(1)).isSelect());
        list.performItemClick(null, 1, 1);
        click(cld, "confirm_tv");

        click(pa, "alipay_tv");
        await(() -> events.get(events.size() - 1).startsWith("pay"));
        // Alipay answers 6001, set in the base class; substring(4) strips "pay " to reach the
        // JSON. The dialog stays open after that answer, and closing it reports -1.
        assertEquals("6001", new JSONObject(events.get(events.size() - 1).substring(4)).getString("code"));
        assertEquals("648", stub.last("/pay/order").get("amount"));
        assertEquals("c1", stub.last("/pay/order").get("coupon_ids"));
        assertTrue(pa.isShowing());
        click(pa, "close_iv");
        assertEquals("-1", new JSONObject(events.get(events.size() - 1).substring(4)).getString("code"));
    }

    @Test
    public void noCouponsLeadToClaimingThem() throws Exception {
        login("payer002");
        // With no claimed coupons the list is empty and confirm turns into the claim label, which
        // opens the floating panel.
        CLD.show(activity, payInfo);
        CLD cld = shown(CLD.class);
        await(() -> "去领券".equals(text(cld, "confirm_tv")));
        assertEquals(View.VISIBLE, view(cld, "empty_layout").getVisibility());
        click(cld, "confirm_tv");
        assertNotNull(shown(FIA.class));
    }
}
