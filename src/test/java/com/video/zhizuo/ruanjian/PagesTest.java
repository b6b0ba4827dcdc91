/*
 * Drives the Mine tab of MainActivity under Robolectric and checks where each menu row and the VIP
 * icon lead, and what each opened page shows. Before each test, setUp resets the shared Flow
 * state, sets AdConfig.isVip and calls Flow.backend(). Rows are pressed through tap(), which idles
 * the main looper so the launched activity can then be taken with Flow.follow. VipTest also uses
 * assertPage, for its purchase notice page.
 */
package com.video.zhizuo.ruanjian;

import static com.video.zhizuo.ruanjian.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.activity.AboutUsActivity;
import com.video.zhizuo.ruanjian.activity.FeedbackActivity;
import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.UserActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipActivity;
import com.video.zhizuo.ruanjian.util.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Before
    public void setUp() {
        Flow.reset();
        AdConfig.isVip = true;
        Flow.backend();
    }

    @Test
    public void mineMenuOpensEachPage() throws IOException {
        MainActivity main = Flow.open(MainActivity.class);
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        // The labels are in adapter order, so tap positions 0 to 4 below are 个人中心, 隐私政策, 用户协议,
        // 意见反馈 and 关于我们.
        assertEquals(List.of("个人中心", "隐私政策", "用户协议", "意见反馈", "关于我们"), Flow.texts(menu));
        tap(menu, 0);
        // No user is saved yet, so 个人中心 opens the register screen with isBuy false. The default of
        // true makes a missing extra fail this check.
        assertFalse(Flow.follow(RegisterActivity.class).getIntent().getBooleanExtra("isBuy", true));
        click(main, R.id.iv_vip);
        // The VIP icon opens the same screen with isBuy true. The default here is false, for the
        // same reason.
        assertTrue(Flow.follow(RegisterActivity.class).getIntent().getBooleanExtra("isBuy", false));
        // Once a user with loginType "1" is saved, the same two taps lead to UserActivity and
        // VipActivity instead of registration.
        User user = new User();
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        tap(menu, 0);
        Flow.follow(UserActivity.class);
        click(main, R.id.iv_vip);
        Flow.follow(VipActivity.class);

        tap(menu, 1);
        assertPage("隐私政策", "privacy_policy.html", "setQQ('contact@mail.example')");
        tap(menu, 2);
        assertPage("用户协议", "user_agreement.html", "setQQ('contact@mail.example')");

        tap(menu, 3);
        FeedbackActivity feedback = Flow.follow(FeedbackActivity.class);
        assertEquals("给点建议", title(feedback));
        click(feedback, R.id.btnSubmit);
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        tap(menu, 4);
        AboutUsActivity about = Flow.follow(AboutUsActivity.class);
        assertEquals("关于我们", title(about));
        List<String> texts = Flow.texts(about.findViewById(android.R.id.content));
        // Only the first three texts are matched exactly; the fourth, the service hours line, is
        // checked by its prefix.
        assertEquals(List.of("视频剪辑制作", "V1.2", "客服QQ: 12345678"), texts.subList(0, 3));
        assertTrue(texts.get(3).startsWith("客服工作时间：工作日9:00-12:00,14:00-18:00。"));
    }

    /**
     * Checks a PrivacyActivity page: its title, the asset URL, the script run once loading
     * finishes, and that the asset defines that function. For lastScript "setQQ('x')",
     * indexOf('(') is 5, so the searched text is "function setQQ(".
     */
    static void assertPage(String title, String file, String lastScript) throws IOException {
        PrivacyActivity page = Flow.follow(PrivacyActivity.class);
        assertEquals(title, title(page));
        WebView view = page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/" + file, web.getLastLoadedUrl());
        // The shadow only records the URL and runs no page, so the client's onPageFinished is
        // called by hand to make it run its script.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals(lastScript, web.getLastEvaluatedJavascript());
        try (InputStream in = page.getAssets().open(file)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("function " + lastScript.substring(0, lastScript.indexOf('(') + 1)));
        }
    }

    private static String title(Activity a) {
        return ((QMUITopBarLayout) a.findViewById(R.id.topBar)).getTopBar().getTitle().toString();
    }

    private static void tap(RecyclerView menu, int position) {
        // The row must already be laid out, or there is no view holder for it. Idling the looper
        // runs the click's posted work before the caller follows the new screen.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
