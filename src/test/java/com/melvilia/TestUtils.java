package com.melvilia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * What the tests share: waiting on the main looper, the latest toast, a view by its text and the
 * requests that reached the stand-in server.
 */
public final class TestUtils {

    /** Runs the main looper (10 ms of its clock a step) until done; fails after about 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each step advances the looper clock and also sleeps, which gives other threads real time
        // to deliver server answers. 500 steps of 10 ms is about 5 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Runs whatever the last step posted before the final check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Idles first because the code may post the toast's show. Returns null when no toast was
     * shown.
     */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given text, or
     * null.
     */
    public static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many requests the stand-in answered on this path. */
    public static int count(StubServer stub, String path) {
        return (int) stub.requests.stream().filter(r -> r.getKey().equals(path)).count();
    }
}
