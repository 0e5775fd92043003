package com.melvilia.dyhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.view.floatwindow.FloatWindow;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import stubs.StubServer;

/** The stand-in server per test, a fresh helper, and waiting for the server's answers. */
public abstract class HelperServerTest {
    protected Application app;
    protected StubServer stub;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = StubServer.start();
        // Drops the singleton so each test builds its helper from scratch against its own server.
        OpenHelper.instance = null;
    }

    @After
    public void stopServer() {
        // Tears the float window down before the server stops, so nothing from this test stays on
        // screen for the next.
        FloatWindow.destroy();
        stub.stop();
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many requests went to the path, with the given parameter value when one is named. */
    protected int sent(String path, String key, String value) {
        int n = 0;
        // Iteration holds the list's lock because the server thread may append while the test
        // reads.
        synchronized (stub.requests) {
            for (Map.Entry<String, Map<String, String>> request : stub.requests) {
                // With a null key every request on the path counts, and value is read only when
                // key is given.
                if (request.getKey().equals(path) && (key == null || value.equals(request.getValue().get(key)))) {
                    n++;
                }
            }
        }
        return n;
    }
}
