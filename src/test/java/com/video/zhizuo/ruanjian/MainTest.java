/*
 * Tests the main screen. It checks the two tabs over the pager, the banner ad, and the
 * interstitial dialog that a timer shows every adIntervalMillis. It also checks that the VIP flag
 * turns both ads off, how the interstitial cap spaces shows out, and that disliking the banner
 * removes it. Time is driven by moving the main looper's clock, not by waiting.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainTest {
    @Before
    public void before() {
        Flow.reset();
    }

    /**
     * Moves the looper clock on by millis and runs every task that falls due within that span.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void twoTabsBannerAndAdTimer() {
        MainActivity main = Flow.open(MainActivity.class);
        HomeTest.idle();
        QMUITabSegment tabs = main.findViewById(R.id.tabSegment);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTab(0).getText().toString());
        assertEquals("我的", tabs.getTab(1).getText().toString());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Flow.texts(pager).containsAll(Arrays.asList("开始剪辑", "视频变速", "视频时长裁剪", "我的剪辑")));
        tabs.selectTab(1);
        HomeTest.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Flow.texts(pager).contains("登录/注册"));

        ViewGroup banner = main.findViewById(R.id.bannerView);
        assertTrue(Flow.texts(banner).contains("广告"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // reset sets the interval to 120000, so exactly one dialog appears at that point.
        pass(120000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(Flow.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("广告"));

        AdConfig.isVip = true;
        // A second screen opened with the VIP flag has an empty banner. Over two more intervals it
        // adds no dialog to the one already shown.
        MainActivity free = Flow.open(MainActivity.class);
        HomeTest.idle();
        assertEquals(0, ((ViewGroup) free.findViewById(R.id.bannerView)).getChildCount());
        pass(240000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialEveryMaxPlusOneTicks() {
        // With a cap of 2 and a 1 s interval, five ticks give counts of 1,1,1,2,2. A dialog shows
        // on tick 1, none on ticks 2 and 3, and the next on tick 4: one dialog every cap+1 ticks.
        AdConfig.maxInterstitialCount = 2;
        AdBaseActivity.adIntervalMillis = 1000;
        Flow.open(MainActivity.class);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            pass(1000);
            shown.add(ShadowDialog.getShownDialogs().size());
        }
        assertEquals(Arrays.asList(1, 1, 1, 2, 2), shown);
    }

    @Test
    public void bannerDislikeRemovesIt() {
        MainActivity main = Flow.open(MainActivity.class);
        HomeTest.idle();
        ViewGroup banner = main.findViewById(R.id.bannerView);
        // The close mark opens a dialog of dislike reasons. Picking one clears the banner's
        // children.
        HomeTest.tap(banner, "×");
        View words = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Flow.texts(words).containsAll(Arrays.asList("不感兴趣", "内容质量差")));
        HomeTest.tap(words, "不感兴趣");
        assertEquals(0, banner.getChildCount());
    }
}
