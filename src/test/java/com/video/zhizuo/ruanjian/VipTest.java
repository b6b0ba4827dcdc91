/*
 * Runs the VIP screens against the local BackendServer that Flow.backend() sets up. The first test
 * buys through login and then renews from the user centre. Payment is refused while
 * BackendServer.payAnswersPaid is false and accepted once it is set. The second test checks the
 * retry dialog after prices fail to load, the already-VIP tip and the purchase notice page. setUp
 * clears payAnswersPaid so that no test starts with payment switched on.
 */
package com.video.zhizuo.ruanjian;

import static com.video.zhizuo.ruanjian.AccountTest.click;
import static com.video.zhizuo.ruanjian.AccountTest.clickText;
import static com.video.zhizuo.ruanjian.AccountTest.fill;
import static com.video.zhizuo.ruanjian.AccountTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.config.AppConfig;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.ui.LoginActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.UserActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipActivity;
import com.video.zhizuo.ruanjian.util.EncryptUtils;
import com.video.zhizuo.ruanjian.util.UserManager;

import java.net.ServerSocket;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @Before
    public void setUp() {
        Flow.reset();
        AdConfig.isVip = true;
        BackendServer.payAnswersPaid = false;
        Flow.backend();
    }

    @Test
    public void loginFromPurchaseThenRenewInUserCentre() throws Exception {
        // Uses a fresh name on each run, since a backend with a store file keeps its accounts and
        // answers code 1 for an existing name.
        String account = "vip" + System.nanoTime();
        // Registers straight through the API so the test starts with an account. The password goes
        // through EncryptUtils.encrypt so that the login screen's secret1 can match it.
        RxHttp.postForm("api/doRegister").add("appid", "YOUR_APP_ID").add("username", account)
                .add("pwd", EncryptUtils.encrypt("secret1")).add("loginType", "1").asClass(Object.class).blockingFirst();
        MainActivity main = Flow.open(MainActivity.class);
        click(main, R.id.iv_vip);
        RegisterActivity reg = Flow.follow(RegisterActivity.class);
        click(reg, R.id.top_bar_right_text);
        LoginActivity login = Flow.follow(LoginActivity.class);
        fill(login, R.id.et_account, account, R.id.et_password, "secret1");
        click(login, R.id.agreeLayout);
        click(login, R.id.loginButton);
        Flow.until(login::isFinishing);
        Flow.follow(VipActivity.class);

        click(main, R.id.tv_personal);
        UserActivity user = Flow.follow(UserActivity.class);
        click(user, R.id.continueVip);
        Intent toVip = Flow.started();
        VipActivity vip = Flow.open(VipActivity.class, toVip);
        // Prices load asynchronously, so the test waits for the third plan's price.
        Flow.until(() -> text(vip, R.id.price3).equals("¥18"));
        // openVip shows the selected plan's price: plan 1 at ¥68 by default, and ¥18 once plan 3
        // is chosen below.
        assertEquals("¥68 ¥198 ¥38 ¥98 ¥18 ¥38 ¥68  开通VIP", text(vip, R.id.price1, R.id.originalPrice1, R.id.price2,
                R.id.originalPrice2, R.id.price3, R.id.originalPrice3, R.id.openVip));
        click(vip, R.id.vipLayout3);
        assertEquals("¥18  开通VIP", text(vip, R.id.openVip));
        click(vip, R.id.openVip);
        // With payAnswersPaid false, the order call answers NOTPAY. The purchase stops with 订单未支付
        // and the user stays non-VIP.
        Flow.until(() -> "订单未支付".equals(tip()));
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
        try {
            // Payment is switched on only for this second click. The finally block switches it off
            // again even if the wait fails.
            BackendServer.payAnswersPaid = true;
            click(vip, R.id.openVip);
            Flow.until(vip::isFinishing);
        } finally {
            BackendServer.payAnswersPaid = false;
            AdConfig.adEnabled = true;
        }
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        // Hands VipActivity's result to UserActivity as the answer to the intent it started, so
        // the user centre shows the new state.
        shadowOf(user).receiveResult(toVip, shadowOf(vip).getResultCode(), null);
        // Plan 3 is vipType 2 on the backend, 月度会员, with 30 days added from today.
        assertEquals("已开通会员 月度会员 30", text(user, R.id.vipState, R.id.vipType, R.id.vipAvailableDays));
    }

    @Test
    public void pricesRetryAlreadyVipAndNotice() throws Exception {
        // A port taken and then released has nothing listening on it, so price requests fail and
        // the load-failed dialog appears.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        VipActivity vip;
        try {
            vip = Flow.open(VipActivity.class);
            Flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && Flow.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("会员数据加载失败"));
        } finally {
            // Restored in finally, and before the retry below, so the retry reaches the working
            // backend.
            Flow.backend();
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(clickText(failed.getWindow().getDecorView(), "重试"));
        Flow.until(() -> text(vip, R.id.price1).equals("¥68"));
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));

        // A saved user with isVip 1 makes openVip show a tip instead of placing an order.
        User u = new User();
        u.setIsVip(1);
        UserManager.getInstance().saveUser(u);
        click(vip, R.id.openVip);
        assertEquals("您已经是会员了", tip());
        click(vip, R.id.privacy);
        // The notice uses the same web page screen with vip.html, and its function is setqq in
        // lower case.
        PagesTest.assertPage("购买须知", "vip.html", "setqq('12345678')");
    }

    /**
     * Joins the texts of the given views with single spaces, in the order of ids; for example,
     * price3 and openVip give "¥18 ¥18  开通VIP".
     */
    private static String text(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        }
        return out.toString();
    }
}
