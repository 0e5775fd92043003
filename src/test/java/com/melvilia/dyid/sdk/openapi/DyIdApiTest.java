package com.melvilia.dyid.sdk.openapi;

import static org.junit.Assert.assertArrayEquals;

import com.melvilia.dyhelper.HelperServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DyIdApiTest extends HelperServerTest {
    private final int[] risk = new int[2];

    private void checkRisk() throws Exception {
        risk[0] = -2;
        DyIdApi.getApi().checkRisk((status, level) -> {
            risk[0] = status;
            risk[1] = level;
        });
        await(() -> risk[0] != -2);
    }

    @Test
    public void riskFollowsTheGamesBoundOnTheDevice() throws Exception {
        DyIdApi api = DyIdApi.getApi();
        api.init(app, "dyid_app_145993", "dyid_key_145993");
        api.setMediaId("88");
        checkRisk();
        assertArrayEquals(new int[]{1, 0}, risk);
        api.bindGame(app, "a1");
        api.bindGame(app, "a2");
        api.bindGame(app, "a3");
        await(() -> sent("/dyid/bind", "media_id", "88") == 3 && sent("/dyid/bind", "uid", "a3") == 1);
        checkRisk();
        assertArrayEquals(new int[]{1, 2}, risk);
        api.checkRisk(null);
        await(() -> sent("/dyid/risk", null, null) == 3);
    }
}
