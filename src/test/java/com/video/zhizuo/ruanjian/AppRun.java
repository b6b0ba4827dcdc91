/*
 * Drives a whole app start under Robolectric. It points the app at the local backend and opens the
 * start screen. It accepts the start screen's dialog, follows the launcher it starts, and then
 * polls until the launcher asks for the main activity. It prints the visible texts of each screen
 * along the way.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.video.zhizuo.ruanjian.activity.LauncherActivity;
import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.activity.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as Android would (the README's run command): the backend stand-in, then the
 * launcher activity, going on until the main screen and printing each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void startsToTheMainScreen() throws InterruptedException {
        Flow.backend();
        StartActivity start = Flow.open(StartActivity.class);
        // The start screen shows its dialog during setup. The agree click is what makes the app
        // request the launcher, which Flow.follow then asserts and opens.
        print(start, ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();

        LauncherActivity launcher = Flow.follow(LauncherActivity.class);
        print(launcher, launcher.getWindow().getDecorView());
        Intent next = null;
        // Each round sleeps 10 ms of real time so background work can answer, then moves the
        // looper clock on 50 ms. 600 rounds allow about 30 s of looper time.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = Flow.started();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Opening with the launcher's own intent keeps whatever extras it put on the main screen's
        // start.
        MainActivity main = Flow.open(MainActivity.class, next);
        print(main, main.getWindow().getDecorView());
    }

    /**
     * Prints, for example, "== MainActivity: a | b", with texts in depth-first view order.
     */
    private static void print(Activity activity, View root) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", Flow.texts(root)));
    }
}
