/*
 * Tests DyIdApi risk checks and game binding against the stub server, reading the callback's
 * status through a one-element array that the lambda can write.
 */
package com.melvilia.dyid.sdk.openapi;

import static com.melvilia.TestUtils.await;
import static org.junit.Assert.assertEquals;

import com.melvilia.dyhelper.HelperServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DyIdApiTest extends HelperServerTest {
    private final int[] risk = new int[1];

    private void checkRisk() throws Exception {
        // -2 marks "no answer yet", so await can tell when the callback has run.
        risk[0] = -2;
        DyIdApi.getApi().checkRisk((status, level) -> risk[0] = status);
        await(() -> risk[0] != -2);
    }

    @Test
    public void riskGivesTheServersAnswerOrFailureAndBindSendsTheUid() throws Exception {
        DyIdApi api = DyIdApi.getApi();
        api.init(app, "dyid_app_145993", "dyid_key_145993");
        api.setMediaId("88");
        checkRisk();
        assertEquals(1, risk[0]);
        api.bindGame(app, "a1");
        await(() -> sent("/dyid/bind", "uid", "a1") == 1);
        assertEquals("88", stub.last("/dyid/bind").get("media_id"));
        // A null callback still sends the risk request, which the count of 2 confirms.
        api.checkRisk(null);
        await(() -> sent("/dyid/risk", null, null) == 2);
        // With the server stopped the risk status is expected to be -1; a new server is started so
        // the @After stop has one to stop.
        stub.stop();
        checkRisk();
        assertEquals(-1, risk[0]);
        stub = StubServer.start();
    }
}
