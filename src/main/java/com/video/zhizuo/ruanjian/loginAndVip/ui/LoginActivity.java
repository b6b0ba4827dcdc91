/*
 * Logs a user in with an account and password. onItemBtnClick routes taps to one of five actions:
 * a show/hide password toggle, a login button, an agreement checkbox stored as an ImageView's
 * selected state, and two links to PrivacyActivity. The login tap runs submitLogin, which
 * validates the fields and calls requestLogin to post the account and encrypted password to
 * api/dologin. On code 200 it saves the user and posts a UserEvent. If the screen was opened with
 * isBuy and the user is not a VIP, it opens VipActivity. It then sets RESULT_OK and finishes. Tips
 * are anchored on agreeLayout.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.entity.UserEvent;
import com.video.zhizuo.ruanjian.util.EncryptUtils;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.loginAndVip.model.ApiModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {


    /**
     * Read from the isBuy intent extra and consulted only after a successful login.
     */
    private boolean fromBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initTopBar() {

        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closing through the back button leaves the result unset, so no RESULT_OK is
                // returned.
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);

        // A missing extra gives false, so a plain login never opens VipActivity.
        fromBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is allowed here, unlike on the change-password screen.
        return true;
    }

    /**
     * 按 id 缓存已查找到的视图
     */
    public View findCachedViewById(int id) {
        // The map is created lazily on the first lookup and reused by every later call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);

            return view;
        }
        // Returns the cached view without searching the layout again.
        return view;

    }

    /**
     * Dispatches by comparing the tapped view's reference against each cached view in turn. The
     * first match wins, and an unmatched view does nothing.
     */
    public final void onItemBtnClick(View view) {
        if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            // The button's selected state is the only record of whether the password is visible.
            // Each tap flips it, and the cursor is then moved to the end of the text.
            passwordOp.setSelected(!((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).isSelected());
            QMUIAlphaImageButton toggledPasswordOp = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            // Traced from the start: a first tap makes the button selected, which shows the "show"
            // icon and plain text. A second tap deselects it and masks the text again.
            if (toggledPasswordOp.isSelected()) {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordInput = (EditText) findCachedViewById(ViewIds.et_password);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordInput = (EditText) findCachedViewById(ViewIds.et_password);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedViewById(ViewIds.et_password)).setSelection(((EditText) findCachedViewById(ViewIds.et_password)).length());
        } else if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.loginButton)) {
            submitLogin();
        } else if (view == (LinearLayout) findCachedViewById(ViewIds.agreeLayout)) {
            ImageView agree = (ImageView) findCachedViewById(ViewIds.agree);
            ImageView currentAgree = (ImageView) findCachedViewById(ViewIds.agree);
            // The ImageView's selected state serves as the agreement checkbox, and it is the value
            // submitLogin checks before sending.
            agree.setSelected(!currentAgree.isSelected());
            ImageView toggledAgree = (ImageView) findCachedViewById(ViewIds.agree);
            boolean isSelected = toggledAgree.isSelected();
            ((ImageView) findCachedViewById(ViewIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == (TextView) findCachedViewById(ViewIds.privacyPolicy)) {
            // Both links share one launcher: privacyPolicy passes 0 and userAgreement passes 1.
            PrivacyActivity.launcher.launch(this, 0);
        } else if (view == (TextView) findCachedViewById(ViewIds.userAgreement)) {
            PrivacyActivity.launcher.launch(this, 1);
        }
    }

    /**
     * Checks the account, then the password, then the agreement, stopping at the first failure.
     * For example, with an account filled, an empty password and the agreement unticked, only the
     * password tip appears. Input is not trimmed.
     */
    private void submitLogin() {

        String account = ((EditText) findCachedViewById(ViewIds.et_account)).getText().toString();
        if (account.isEmpty()) {
            showWarningTip(findCachedViewById(ViewIds.agreeLayout), "请输入账号");
            return;
        }
        String password = ((EditText) findCachedViewById(ViewIds.et_password)).getText().toString();
        if (password.isEmpty()) {
            showWarningTip(findCachedViewById(ViewIds.agreeLayout), "请输入密码");
            return;
        }
        ImageView imageView = (ImageView) findCachedViewById(ViewIds.agree);
        if (!imageView.isSelected()) {
            showWarningTip(findCachedViewById(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }

        requestLogin(account, password);

    }


    /**
     * 账号密码登录
     */
    private void requestLogin(String account, String password) {
        showLoading("正在登录...");
        // Encrypted once, then sent as pwd and later stored on the saved user, so both hold the
        // same value.
        String encryptedPassword = EncryptUtils.encrypt(password);
        RxHttpFormParam params = RxHttp.postForm("api/dologin");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", account);
        params.add("pwd", encryptedPassword);
        // RxLife.toMain delivers results on the main thread, bound to this activity's lifecycle.
        params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.hideLoading();
                // Only code 200 is treated as a successful login.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User obj = apiModel.getObj();
                    // The returned user is stored with the encrypted password rather than the
                    // typed one.
                    obj.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(obj);
                    // Posted after saveUser, so subscribers that read UserManager in response
                    // already see the new user.
                    EventBus.getDefault().post(new UserEvent());
                    // Example: with isBuy true and isVip 0, VipActivity opens before this screen
                    // closes. With isVip 1, or without isBuy, the screen just finishes.
                    if (LoginActivity.this.fromBuy && obj.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // The caller can check RESULT_OK to know login succeeded.
                    LoginActivity.this.setResult(RESULT_OK);
                    // Runs in both branches, so the login screen closes even when VipActivity is
                    // opened. Failure paths never set a result.
                    LoginActivity.this.finish();
                    return;
                }
                // A non-200 reply with no message gets a generic network tip; otherwise the
                // server's message is shown.
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity loginActivity = LoginActivity.this;
                    loginActivity.showTip(loginActivity.findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    LoginActivity activity = LoginActivity.this;
                    activity.showTip(activity.findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Reached on transport or parsing failure, which gets a fixed "login failed" tip;
                // no result is set.
                LoginActivity.this.hideLoading();
                LoginActivity loginActivity = LoginActivity.this;
                loginActivity.showTip(loginActivity.findCachedViewById(ViewIds.agreeLayout), "登录失败");
            }
        });
    }


    /**
     * A raw map from Integer view id to View, filled by findCachedViewById.
     */
    private HashMap viewCache;
}
