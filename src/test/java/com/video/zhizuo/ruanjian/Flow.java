package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.ad.AdManager;
import com.video.zhizuo.ruanjian.config.AppConfig;
import com.video.zhizuo.ruanjian.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the backend stand-in on loopback, waiting as the host's main looper runs,
 * and following the activities the app starts.
 */
public final class Flow {
    private static BackendServer server;

    private Flow() {
    }

    /**
     * Puts the app's process-wide state back to its defaults: the host keeps statics between tests and
     * never destroys their activities, so a fresh event bus keeps earlier screens from taking ad events.
     */
    public static void reset() {
        AdConfig.isVip = false;
        AdConfig.adEnabled = true;
        AdConfig.downloadType = 0;
        AdConfig.maxInterstitialCount = 8;
        AdConfig.interstitialShownCount = 0;
        AdBaseActivity.adIntervalMillis = 120000;
        AdBaseActivity.lastAdShownTime = 0;
        AdBaseActivity.pendingAdClass = null;
        AdManager.getInstance().release();
        UserManager.getInstance().logout();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Starts the backend stand-in once and points the app's base URL setting at it. */
    public static BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("app.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        AppConfig.init();
        return server;
    }

    /** Runs the main looper until the condition holds (network and ffmpeg answer from other threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app asked to start. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Asserts the next started activity is of the class, and starts it as Android would. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = started();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
