/*
 * Drives the account screens end to end under Robolectric. The tests tap real activities, fill
 * text fields and read back toasts, tip popups and dialogs. Flow supplies the backend, opens the
 * activities that clicks start and waits for asynchronous results. The helpers click and clickText
 * idle the main looper after each tap so that posted work runs before the asserts. Coverage
 * includes registration, login, password change, logout, deletion, WeChat login, validation order,
 * network failures and the rows of the user centre.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.config.AppConfig;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.ui.ChangePasswordActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.LoginActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.UserActivity;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.wxapi.WXEntryActivity;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        Flow.reset();
        AdConfig.isVip = true;
        Flow.backend();
    }

    @Test
    public void registerLoginChangePasswordLogOutDelete() {
        TextView personal = Flow.open(MainActivity.class).findViewById(R.id.tv_personal);
        assertEquals("登录/注册", personal.getText().toString());
        // nanoTime keeps the account name unique per run, so an earlier run's account does not
        // collide with it.
        String account = "user" + System.nanoTime();
        personal.performClick();
        RegisterActivity reg = Flow.follow(RegisterActivity.class);
        register(reg, account, "secret1");
        // Registration finishes asynchronously, so the test waits for the page to close before
        // reading the toast and the main screen's label.
        Flow.until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account, personal.getText().toString());

        personal.performClick();
        UserActivity user = Flow.follow(UserActivity.class);
        assertTrue(Flow.texts(user.findViewById(android.R.id.content)).containsAll(List.of(account, "未开通会员", "普通用户")));
        click(user, R.id.changePassword);
        ChangePasswordActivity change = Flow.follow(ChangePasswordActivity.class);
        fill(change, R.id.et_password, "secret1", R.id.et_password1, "secret2", R.id.et_password2, "secret2");
        click(change, R.id.submitButton);
        Flow.until(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        click(user, R.id.logout);
        assertTrue(user.isFinishing());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", personal.getText().toString());

        personal.performClick();
        reg = Flow.follow(RegisterActivity.class);
        register(reg, account, "secret1");
        // Registering the same name again must fail with a tip and leave the register page open.
        Flow.until(() -> "账号已存在".equals(tip()));
        assertFalse(reg.isFinishing());
        click(reg, R.id.top_bar_right_text);
        // The top bar's right text starts LoginActivity. The test opens it with that same intent
        // so its result can be passed back to the register page later.
        Intent toLogin = Flow.started();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Flow.open(LoginActivity.class, toLogin);
        fill(login, R.id.et_account, account, R.id.et_password, "secret1");
        click(login, R.id.agreeLayout);
        click(login, R.id.loginButton);
        // The old password must now be rejected, which shows the password change reached the
        // backend.
        Flow.until(() -> "账号或密码错误".equals(tip()));
        fill(login, R.id.et_password, "secret2");
        click(login, R.id.loginButton);
        Flow.until(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account, personal.getText().toString());
        assertNull(Flow.started());
        // Handing the login result code back to the register page makes it finish, as it does when
        // a login succeeds.
        shadowOf(reg).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertTrue(reg.isFinishing());

        personal.performClick();
        user = Flow.follow(UserActivity.class);
        click(user, R.id.deleteAccount);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Flow.texts(confirm).get(0).startsWith("1.注销账号不是退出登录，注销后不可恢复。"));
        clickText(confirm, "注销");
        Flow.until(user::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", personal.getText().toString());
        personal.performClick();
        reg = Flow.follow(RegisterActivity.class);
        // Registering the deleted name again with a new password succeeds, which shows the
        // deletion freed the account.
        register(reg, account, "secret3");
        Flow.until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCodeLogsInThenLogsInAgain() {
        TextView personal = Flow.open(MainActivity.class).findViewById(R.id.tv_personal);
        // Both rounds answer with the same code, and the second login must show the same WeChat
        // user name as the first.
        String code = "code" + System.nanoTime();
        String name = null;
        for (int round = 0; round < 2; round++) {
            personal.performClick();
            // In round 1 the user is still logged in from round 0, so the personal entry opens the
            // user centre. The test logs out there before reaching the register page.
            if (round == 1) {
                UserActivity user = Flow.follow(UserActivity.class);
                click(user, R.id.logout);
                personal.performClick();
            }
            RegisterActivity reg = Flow.follow(RegisterActivity.class);
            click(reg, R.id.agreeLayout);
            click(reg, R.id.wechatLogin);
            weChatAnswers(code);
            Flow.until(reg::isFinishing);
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertTrue(personal.getText().toString().startsWith("微信用户"));
            assertTrue(name == null || name.equals(personal.getText().toString()));
            name = personal.getText().toString();
        }
    }

    @Test
    public void registerControls() {
        RegisterActivity reg = Flow.open(RegisterActivity.class);
        EditText password = reg.findViewById(R.id.et_password);
        EditText password1 = reg.findViewById(R.id.et_password1);
        click(reg, R.id.passwordOp);
        // Each eye button toggles only its own field. After passwordOp is tapped, et_password is
        // visible while et_password1 stays masked.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertTrue(password1.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(reg, R.id.password1Op);
        assertTrue(password1.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(reg, R.id.passwordOp);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(reg, R.id.wechatLogin);
        assertEquals("请阅读并勾选用户协议", tip());
        click(reg, R.id.agreeLayout);
        assertTrue(reg.findViewById(R.id.agree).isSelected());
        click(reg, R.id.agreeLayout);
        assertFalse(reg.findViewById(R.id.agree).isSelected());

        click(reg, R.id.userAgreement);
        // The user agreement opens PrivacyActivity with type 1, and the privacy policy opens it
        // with type 0.
        assertEquals(1, Flow.follow(PrivacyActivity.class).getIntent().getIntExtra("type", -1));
        click(reg, R.id.privacyPolicy);
        assertEquals(0, Flow.follow(PrivacyActivity.class).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void validationTipsInOrder() {
        RegisterActivity reg = Flow.open(RegisterActivity.class);
        // Each tip appears only when all earlier fields pass, so the fields are fixed one at a
        // time. Five characters fail the account and password length checks and six pass.
        expectTip(reg, R.id.registerBtn, "请输入账号");
        fill(reg, R.id.et_account, "abcde");
        expectTip(reg, R.id.registerBtn, "账号的长度不能少于6个字符");
        fill(reg, R.id.et_account, "abcdef");
        expectTip(reg, R.id.registerBtn, "请输入密码");
        fill(reg, R.id.et_password, "12345");
        expectTip(reg, R.id.registerBtn, "密码的长度不能少于6个字符");
        fill(reg, R.id.et_password, "123456", R.id.et_password1, "123457");
        expectTip(reg, R.id.registerBtn, "密码不一致");
        fill(reg, R.id.et_password1, "123456");
        expectTip(reg, R.id.registerBtn, "请阅读并勾选用户协议");

        LoginActivity login = Flow.open(LoginActivity.class);
        expectTip(login, R.id.loginButton, "请输入账号");
        fill(login, R.id.et_account, "abcdef");
        expectTip(login, R.id.loginButton, "请输入密码");
        fill(login, R.id.et_password, "123456");
        expectTip(login, R.id.loginButton, "请阅读并勾选用户协议");

        ChangePasswordActivity change = Flow.open(ChangePasswordActivity.class);
        expectTip(change, R.id.submitButton, "请输入旧密码");
        fill(change, R.id.et_password, "123456");
        expectTip(change, R.id.submitButton, "请输入新密码");
        fill(change, R.id.et_password1, "12345");
        expectTip(change, R.id.submitButton, "新密码的长度不能少于6个字符");
        fill(change, R.id.et_password1, "abcdef", R.id.et_password2, "abcdeg");
        expectTip(change, R.id.submitButton, "密码不一致");
        // None of these clicks showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableOrRefusingBackendTips() throws Exception {
        // Binding port 0 picks a free port. Closing the socket before use leaves nothing listening
        // there, so requests to baseUrl are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            RegisterActivity reg = Flow.open(RegisterActivity.class);
            register(reg, "abcdef", "123456");
            Flow.until(() -> "网络异常，请重试！".equals(tip()));
            // After each failure, the dialog shown last must be closed again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            LoginActivity login = Flow.open(LoginActivity.class);
            fill(login, R.id.et_account, "abcdef", R.id.et_password, "123456");
            click(login, R.id.agreeLayout);
            click(login, R.id.loginButton);
            Flow.until(() -> "登录失败".equals(tip()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            User u = new User();
            u.setUsername("abcdef");
            // Password change and the user centre need a logged-in user, so one is saved locally
            // without going through the backend.
            UserManager.getInstance().saveUser(u);
            ChangePasswordActivity change = Flow.open(ChangePasswordActivity.class);
            fill(change, R.id.et_password, "123456", R.id.et_password1, "abcdef", R.id.et_password2, "abcdef");
            click(change, R.id.submitButton);
            Flow.until(() -> "密码修改失败".equals(tip()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            UserActivity user = Flow.open(UserActivity.class);
            click(user, R.id.deleteAccount);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            click(user, R.id.deleteAccount);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
            Flow.until(() -> "注销失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // A failed deletion keeps the user centre open and the local login intact.
            assertFalse(user.isFinishing());
            assertTrue(UserManager.getInstance().isLoggedIn());
        } finally {
            // Restores the working backend whether or not the assertions above passed.
            Flow.backend();
        }
        // Clearing toasts makes the wait below match only a toast produced after this point.
        ShadowToast.reset();
        // With the working backend back, deleting the locally saved abcdef is expected to be
        // refused with the same toast while the login stays.
        UserActivity refused = Flow.open(UserActivity.class);
        click(refused, R.id.deleteAccount);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
        Flow.until(() -> "注销失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void userCentreBranches() {
        String tail = "|退出登录|注销账号";
        // loginType 1 shows the username as both account and nickname and offers password change.
        // vipType 0 shows the remaining days as 长期.
        assertEquals("账号|acc001|昵称|acc001|会员状态|已开通会员|会员类型|永久会员|剩余天数|长期|修改密码" + tail,
                userCentre("1", 1, "0", null));
        // loginType 2 shows the nickname in both rows and has no password-change row. With vipType
        // 1 and no vipDay, the remaining-days row is absent.
        assertEquals("账号|微信昵称|昵称|微信昵称|会员状态|已开通会员|会员类型|年度会员" + tail, userCentre("2", 1, "1", null));
        assertEquals("账号|微信昵称|昵称|微信昵称|会员状态|已开通会员|会员类型|月度会员|剩余天数|20" + tail,
                userCentre("2", 1, "2", "20"));
        // A non-VIP user gets 普通用户, 0 remaining days and the renew entry.
        assertEquals("账号|acc001|昵称|acc001|会员状态|未开通会员|会员类型|普通用户|剩余天数|0|修改密码|开通/续费会员" + tail,
                userCentre("1", 0, null, null));
    }

    /** What the user centre shows for a saved user. */
    private static String userCentre(String loginType, int isVip, String vipType, String vipDay) {
        User u = new User();
        u.setUsername("acc001");
        u.setNickName("微信昵称");
        u.setLoginType(loginType);
        u.setIsVip(isVip);
        u.setVipType(vipType);
        u.setVipDay(vipDay);
        UserManager.getInstance().saveUser(u);
        return String.join("|", Flow.texts(Flow.open(UserActivity.class).findViewById(android.R.id.content)));
    }

    static void register(RegisterActivity reg, String account, String password) {
        fill(reg, R.id.et_account, account, R.id.et_password, password, R.id.et_password1, password);
        click(reg, R.id.agreeLayout);
        click(reg, R.id.registerBtn);
    }

    /** WeChat answering the auth request with a code, the way it opens the app's entry activity. */
    private static void weChatAnswers(String code) {
        // Serialises an auth response into a bundle and sends it through the SDK's message channel
        // to this app's package, which opens WXEntryActivity. That page must have finished after
        // handing on the code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        assertTrue(Flow.follow(WXEntryActivity.class).isFinishing());
    }

    static void fill(Activity a, Object... idsAndTexts) {
        // Arguments alternate id and text, so an odd count makes the last id fail with an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as Handler callbacks, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and clicks the first TextView whose whole text equals text, returning
     * whether one was found.
     */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String tip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tips are read from the latest popup window, whose content view is cast to a TextView.
        // null means no popup has been shown.
        return popup == null ? null : ((TextView) popup.getContentView()).getText().toString();
    }

    private static void expectTip(Activity a, int button, String text) {
        click(a, button);
        assertEquals(text, tip());
        // The tip must still be showing, not merely created by an earlier click.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
