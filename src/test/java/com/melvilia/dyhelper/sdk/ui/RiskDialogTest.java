/*
 * Checks two dialogs on a plain Robolectric Activity. RiskDialog shows its message, its service
 * text toggles the tip between visible and gone, and either the close icon or the acknowledge
 * button dismisses it. ScopeDialog uses a smaller text size for long scope text.
 */
package com.melvilia.dyhelper.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RiskDialogTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own fresh Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theServiceTipTogglesAndBothButtonsClose() {
        RiskDialog.show(activity, "设备存在风险");
        RiskDialog dialog = (RiskDialog) ShadowDialog.getLatestDialog();
        assertEquals("设备存在风险", dialog.messageTv.getText().toString());
        // Two clicks on the service text are needed to show the tip and then hide it again.
        dialog.kefuTv.performClick();
        assertEquals(View.VISIBLE, dialog.tipsTv.getVisibility());
        dialog.kefuTv.performClick();
        assertEquals(View.GONE, dialog.tipsTv.getVisibility());
        dialog.closeIv.performClick();
        assertFalse(dialog.isShowing());
        RiskDialog.show(activity, "设备存在风险");
        RiskDialog again = (RiskDialog) ShadowDialog.getLatestDialog();
        again.iKnowTv.performClick();
        assertFalse(again.isShowing());
    }

    /**
     * Text size in pixels divided by scaledDensity gives sp: the short text is expected at 18 sp
     * and the 25-character text at 14 sp. The main looper is idled after each show so pending UI
     * work runs before the size is read.
     */
    @Test
    public void scopeTextOfTwentyFiveCharactersIsSmaller() {
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        ScopeDialog.show(activity, "仅限新账号");
        ShadowLooper.idleMainLooper();
        assertEquals(18, ((ScopeDialog) ShadowDialog.getLatestDialog()).scopeTv.getTextSize() / density, 0.01);
        ScopeDialog.show(activity, "本任务仅限二零二六年十二月之后新注册的账号和角色参与");
        ShadowLooper.idleMainLooper();
        assertEquals(14, ((ScopeDialog) ShadowDialog.getLatestDialog()).scopeTv.getTextSize() / density, 0.01);
    }
}
