/*
 * Tests the launcher screen. A normal launch against the shared backend shows a splash ad whose
 * skip button moves on to the main screen. The config answer from the server decides whether a
 * splash is shown and sets the ad interval and the caps on ad counts. For those branches, a JDK
 * HttpServer on loopback replies with a canned status and body, and counts the requests it gets.
 */
package com.video.zhizuo.ruanjian;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.video.zhizuo.ruanjian.activity.LauncherActivity;
import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Created once and kept across tests, on a free loopback port.
     */
    private static HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread.
     */
    private static volatile int status;
    private static volatile String answer;
    private static final AtomicInteger hits = new AtomicInteger();

    @Before
    public void reset() {
        Flow.reset();
        AdConfig.setAppId("YOUR_APP_ID");
        AdConfig.setRewardCodeId("YOUR_REWARD_CODE_ID");
        // reset leaves this cap alone, so it is set here for the config assertions to check
        // against.
        AdConfig.maxFullScreenCount = 8;
    }

    @After
    public void restore() {
        // Points the base URL back at the shared backend, so later tests do not reach the canned
        // server.
        reset();
        Flow.backend();
    }

    /** Runs the main looper with its clock moving on, 100 ms a step, until the condition holds. */
    static void step(BooleanSupplier condition) {
        Flow.until(() -> {
            // Each check first moves the looper clock 100 ms. Flow.until adds its own idle and a
            // 20 ms sleep between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void configThenSplashThenMain() {
        Flow.backend();
        LauncherActivity launcher = Flow.open(LauncherActivity.class);
        FrameLayout splash = launcher.findViewById(R.id.splash_container);
        step(() -> splash.getChildCount() > 0);
        assertTrue(Flow.texts(splash).contains("广告"));
        assertFalse(launcher.isFinishing());
        // Skip finishes the launcher and starts the main screen.
        HomeTest.tap(splash, "跳过");
        assertTrue(launcher.isFinishing());
        assertEquals(MainActivity.class.getName(), Flow.started().getComponent().getClassName());
    }

    /** Launches against a canned config answer; true when it went on to Main without a splash. */
    private boolean adFree(int code, String json) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                hits.incrementAndGet();
                byte[] body = answer.getBytes(UTF_8);
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
        }
        System.setProperty("app.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        status = code;
        answer = json;
        hits.set(0);
        AdConfig.isVip = false;
        // Any interval the config does not overwrite stays at 1 ms, so the assertions after each
        // launch show which value the config wrote.
        AdBaseActivity.adIntervalMillis = 1;
        LauncherActivity launcher = Flow.open(LauncherActivity.class);
        FrameLayout splash = launcher.findViewById(R.id.splash_container);
        // Stops either when the launcher finished without a splash or when a splash view was
        // added.
        step(() -> launcher.isFinishing() || splash.getChildCount() > 0);
        // Drains every started intent so the next launch's checks begin from an empty queue.
        while (Flow.started() != null) {
        }
        return splash.getChildCount() == 0;
    }

    @Test
    public void configBranches() throws IOException {
        // Status '0' in obj gives no splash. The launch leaves the interval at 120000, the
        // download type at 0, the full-screen cap at 3 and the interstitial cap at 8.
        assertTrue(adFree(200, "{code:200,closeAd:0,vacation:1,obj:{status:'0',huawei:'1.2',meizu:'3',baidu:'x'}}"));
        assertEquals(120000, AdBaseActivity.adIntervalMillis);
        assertEquals(0, AdConfig.downloadType);
        assertEquals(3, AdConfig.maxFullScreenCount);
        assertEquals(8, AdConfig.maxInterstitialCount);

        // Status '1' with vacation 2 shows a splash. It gives an interval of 30000, download type
        // 2 and an interstitial cap of 5.
        assertFalse(adFree(200, "{code:200,closeAd:0,vacation:2,obj:{status:'1',huawei:'1.2',baidu:'5'}}"));
        assertEquals(30000, AdBaseActivity.adIntervalMillis);
        assertEquals(2, AdConfig.downloadType);
        assertEquals(5, AdConfig.maxInterstitialCount);
        // Asserted intervals: closeAd -1 with vacation 0 gives 120000, while closeAd 1 with
        // vacation 1 gives 60000. Both skip the splash.
        assertTrue(adFree(200, "{code:200,closeAd:-1,vacation:0,obj:{status:'1',huawei:'1.2'}}"));
        assertEquals(120000, AdBaseActivity.adIntervalMillis);
        assertTrue(adFree(200, "{code:200,closeAd:1,vacation:1,obj:{status:'1'}}"));
        assertEquals(60000, AdBaseActivity.adIntervalMillis);

        // With a code other than 200, closeAd alone decides: 1 skips the splash and 0 shows it.
        assertTrue(adFree(200, "{code:0,closeAd:1}"));
        assertFalse(adFree(200, "{code:0,closeAd:0}"));

        // A 500 answer still ends in a splash, and the config is asked for three times within this
        // one launch.
        assertFalse(adFree(500, ""));
        assertEquals(3, hits.get());

        AdConfig.setAppId("1");
        // Once the app id is no longer the placeholder, one request is made. The config's appName
        // and huawei values become the app id and the interstitial code id.
        assertTrue(adFree(200, "{code:200,closeAd:0,obj:{appName:'A2',huawei:'I2',vivo:''}}"));
        assertEquals(1, hits.get());
        assertEquals("A2", AdConfig.getAppId());
        assertEquals("I2", AdConfig.getInterstitialCodeId());
    }
}
