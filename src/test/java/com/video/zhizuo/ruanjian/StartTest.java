/*
 * Checks the first-launch privacy dialog of StartActivity. Agreeing finishes the screen and starts
 * LauncherActivity, and a second launch then finishes at once and starts LauncherActivity again.
 * Declining finishes the screen and closes the dialog, and Flow.started() stays null.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.video.zhizuo.ruanjian.activity.LauncherActivity;
import com.video.zhizuo.ruanjian.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void privacyAcceptedOnceThenStraightOn() {
        StartActivity start = Flow.open(StartActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(Flow.started());
        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(start.isFinishing());
        assertEquals(LauncherActivity.class.getName(), Flow.started().getComponent().getClassName());

        // Acceptance is remembered from the first launch, so this launch goes straight on.
        StartActivity again = Flow.open(StartActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(LauncherActivity.class.getName(), Flow.started().getComponent().getClassName());
    }

    @Test
    public void declineCloses() {
        StartActivity start = Flow.open(StartActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(start.isFinishing());
        assertNull(Flow.started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
