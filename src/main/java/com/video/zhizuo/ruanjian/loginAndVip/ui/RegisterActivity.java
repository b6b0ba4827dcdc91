/*
 * Handles sign-up for an account, both with a typed account and password and through WeChat
 * authorization. The account form is checked in order in validateAndRegister, then registerAccount
 * posts it to api/doRegister. The WeChat path runs as a chain of callbacks: the auth code is
 * exchanged for an access token, the token fetches the user's profile, the openid registers the
 * account, and if the server reports it already exists, a login follows with the openid as the
 * password. Each successful path saves the returned User, posts a UserEvent, may open VipActivity
 * when the screen was started with isBuy set, and finishes the activity.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.config.AppConfig;
import com.video.zhizuo.ruanjian.entity.UserEvent;
import com.video.zhizuo.ruanjian.util.EncryptUtils;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.util.WeChatHelper;
import com.video.zhizuo.ruanjian.loginAndVip.model.ApiModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.wechatpay.WechatLoginModel;
import com.video.zhizuo.ruanjian.loginAndVip.wechatpay.WechatUserInfo;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Registration screen whose network callbacks reach private members through the public static
 * helpers at the bottom of the class. The isBuy flag comes from the starting intent and decides
 * whether a non-VIP user is sent on to VipActivity after signing in.
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Lazily created map from view id to the view found for it, filled by findViewCached so each
     * id is looked up with findViewById only once.
     */
    private HashMap viewCache;

    /**
     * Set from the "isBuy" intent extra at the end of initViews and false when the extra is
     * absent; read through the static isBuy helper.
     */
    private boolean isBuy;

    /**
     * Single holder for the start helper; its constructor is private, so this is the only
     * instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * app_id
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The app id and this secret are both put into the access-token request, and the same APP_ID
     * registers the WeChat API in initViews and startWeChatAuth.
     */
    private static final String SECRET = "YOUR_WECHAT_APP_SECRET";


    /**
     * 通过code获取access_token
     */
    private void requestAccessToken(String code) {
        // The loading indicator shown here stays up through the token, user-info, register and
        // possible login requests, and each terminal branch of that chain hides it.
        showLoading("正在登录...");
        // Builds the OAuth token-exchange URL by filling appid, secret and the one-time code into
        // the format string, in that order.
        String accessTokenUrl = String.format(AppConfig.weChatApiUrl + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", APP_ID, SECRET, code);

        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the view calls in the callbacks run on the UI thread.
        RxHttp.get(accessTokenUrl).asClass(WechatLoginModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<WechatLoginModel>() {
                    @Override
                    public final void accept(WechatLoginModel response) {
                        // Passes the openid and access token on to the user-info request; the
                        // loading indicator stays visible.
                        onAccessToken(RegisterActivity.this, response.openid, response.access_token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // A failed token request ends the chain, so the indicator is hidden here
                        // before the tip is shown.
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        showTip(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo(String openId, String accessToken) {
        // The access token and openid are filled in that order, and lang=zh_CN asks for profile
        // text in Chinese.
        String userInfoUrl = String.format(AppConfig.weChatApiUrl + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openId);

        RxHttp.get(userInfoUrl).asClass(WechatUserInfo.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<WechatUserInfo>() {
                    @Override
                    public final void accept(WechatUserInfo userInfo) {
                        // A null or empty errcode is taken as success; any other value means the
                        // profile call failed even though the HTTP request itself completed.
                        if (userInfo.errcode == null || userInfo.errcode.length() == 0) {
                            RegisterActivity.onWeChatUserInfo(RegisterActivity.this, userInfo);
                        } else {
                            RegisterActivity.hideProgress(RegisterActivity.this);
                            showTip(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        showTip(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
                    }
                });
    }

    /**
     * 登录账户
     */
    private void loginAccount(String account, String pwd) {
        // The password is encrypted before sending, and the same encrypted string is later stored
        // on the saved User.
        String encrypted = EncryptUtils.encrypt(pwd);
        RxHttpFormParam params = RxHttp.postForm("api/dologin");
        // The appid form field is an app-level value and is separate from the WeChat APP_ID.
        params.add("appid", "YOUR_APP_ID");
        params.add("username", account);
        params.add("pwd", encrypted);
        params.add("packageName", App.getContext().getPackageName());

        params.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        // The indicator is hidden before the response code is inspected, so every
                        // outcome below leaves it hidden.
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        // Code 200 is the only success code; any other code shows the server
                        // message, or a fallback network message when the message is empty.
                        if (apiModel.getCode() == 200) {
                            Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                            toast.show();
                            User user = apiModel.getObj();
                            // The server object gets the encrypted password, not the plain text
                            // entered by the user.
                            user.setPassword(encrypted);
                            //保存user
                            UserManager.getInstance().saveUser(user);
                            EventBus.getDefault().post(new UserEvent());
                            // Opens VipActivity only when the screen was started for a purchase
                            // and the returned user has isVip 0; the activity finishes either way.
                            if (RegisterActivity.isBuy(RegisterActivity.this) && user.getIsVip() == 0) {
                                AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                            }
                            RegisterActivity.this.finish();
                        } else {
                            // Reached for any non-200 code, including one that carries no message.
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                RegisterActivity.showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                            } else {
                                RegisterActivity.showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        RegisterActivity.showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败");
                    }
                });
    }


    /**
     * 注册账号
     */
    private void registerAccount(String account, String pwd) {
        // Unlike loginAccount, this path shows its own indicator because it starts directly from
        // the register button.
        showLoading("请稍后...");
        String encrypted = EncryptUtils.encrypt(pwd);

        RxHttpFormParam params = RxHttp.postForm("api/doRegister");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", account);
        params.add("pwd", encrypted);
        // loginType "1" marks an account-and-password registration; the WeChat path sends "2" to
        // the same endpoint.
        params.add("loginType", "1");
        params.add("packageName", App.getContext().getPackageName());

        params.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        // Success follows the same steps as loginAccount: toast, store the User
                        // with the encrypted password, post UserEvent, optionally open
                        // VipActivity, then finish.
                        if (apiModel.getCode() == 200) {
                            Toast toast = Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                            toast.show();
                            User user = apiModel.getObj();
                            user.setPassword(encrypted);
                            //保存user
                            UserManager.getInstance().saveUser(user);
                            EventBus.getDefault().post(new UserEvent());
                            if (RegisterActivity.isBuy(RegisterActivity.this) && user.getIsVip() == 0) {
                                AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                            }
                            RegisterActivity.this.finish();
                        } else if (apiModel.getCode() == 1) {
                            showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "账号已存在");
                        } else {
                            // For other failure codes the server message is preferred, with the
                            // generic network message used only when it is empty.
                            if (!TextUtils.isEmpty(apiModel.getMsg())) {
                                showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                            } else {
                                showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        showLoginError(
                                RegisterActivity.this,
                                (LinearLayout) findViewCached(ViewIds.agreeLayout),
                                "网络异常，请重试！");
                    }
                });
    }


    /**
     * 微信登录注册
     */
    private void registerWeChatAccount(WechatUserInfo userInfo) {
        // The WeChat openid serves as both username and password, so a later login with the same
        // openid reproduces the same encrypted value.
        String encrypted = EncryptUtils.encrypt(userInfo.openid);

        RxHttpFormParam params = RxHttp.postForm("api/doRegister");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", userInfo.openid);
        params.add("pwd", encrypted);
        // loginType "2" plus nickName tells the server this account comes from WeChat.
        params.add("loginType", "2");
        params.add("nickName", userInfo.nickname);
        params.add("packageName", App.getContext().getPackageName());

        params.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        // The indicator is hidden only on the success and generic-failure
                        // branches; on code 1 it stays up because loginAccount continues the
                        // request chain and hides it itself.
                        if (apiModel.getCode() == 200) {
                            RegisterActivity.hideProgress(RegisterActivity.this);
                            Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                            toast.show();
                            User user = apiModel.getObj();
                            user.setPassword(encrypted);
                            //保存user
                            UserManager.getInstance().saveUser(user);
                            EventBus.getDefault().post(new UserEvent());
                            if (RegisterActivity.isBuy(RegisterActivity.this) && user.getIsVip() == 0) {
                                AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                            }
                            RegisterActivity.this.finish();
                        } else if (apiModel.getCode() == 1) {
                            // 账号已存在，直接用openid登录
                            RegisterActivity.onAccountExists(RegisterActivity.this, userInfo.openid, userInfo.openid);
                        } else {
                            // Any code other than 200 or 1 ends the chain with the server message
                            // or the generic fallback.
                            RegisterActivity.hideProgress(RegisterActivity.this);
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                            } else {
                                showLoginError(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        RegisterActivity.hideProgress(RegisterActivity.this);
                        showLoginError(
                                RegisterActivity.this,
                                (LinearLayout) findViewCached(ViewIds.agreeLayout),
                                "网络异常，请重试！");
                    }
                });
    }

    private final void startWeChatAuth() {
        // The agreement checkbox state is kept in the ImageView's selected flag, toggled in
        // registerBtnClick.
        ImageView agree = (ImageView) findViewCached(ViewIds.agree);
        if (!agree.isSelected()) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        // WeChat is registered with the app id before the auth listener is attached.
        WeChatHelper.register(this, APP_ID);
        // The listener receives the auth result; failure and cancel only show a tip, because no
        // loading indicator has been shown yet at this point.
        WeChatHelper.getInstance().setAuthListener(new WeChatHelper.WeChatAuthListener() {
            @Override
            public void onFailure() {
                RegisterActivity.showTip(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败");
            }

            @Override
            public void onCancel() {
                RegisterActivity.showTip(RegisterActivity.this, (LinearLayout) findViewCached(ViewIds.agreeLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                // A successful auth returns a one-time code, which starts the token, profile,
                // register chain.
                RegisterActivity.onWeChatCode(RegisterActivity.this, code);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        RegisterActivity.this.finish();
                    }
                });

        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        // The launcher must be registered while the activity is being set up, because AndroidX
        // rejects registerForActivityResult once the lifecycle reaches STARTED.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // If the password-login screen returns RESULT_OK, this screen closes too; any
                // other result leaves the user on the registration form.
                if (it.getResultCode() == Activity.RESULT_OK) {
                    RegisterActivity.this.finish();
                }
            }
        });
        Button passwordLoginText = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        passwordLoginText.setTextColor(Color.parseColor("#AEAEAE"));
        passwordLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // isBuy is read when the button is clicked, after the field has been set at the
                // end of this method, so the value passed on is the one from the intent.
                intent.putExtra("isBuy", isBuy(RegisterActivity.this));
                launcher.launch(intent);
            }
        });
        // Registers the app with WeChat using the same APP_ID as the token request.
        WXAPIFactory.createWXAPI(this, APP_ID, false)
                .registerApp(APP_ID);
        // Defaults to false when the caller supplied no "isBuy" extra.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isNeedTopBar() {
        return true;
    }

    public View findViewCached(int i) {
        // The map is created on first use, so lookups work before or after initViews.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // A null result is stored too, but since get then returns null again, a missing id is
        // looked up anew on each call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    private final void validateAndRegister() {
        EditText accountEdit = (EditText) findViewCached(ViewIds.et_account);
        String account = accountEdit.getText().toString();
        String tipMessage = null;
        int viewId = 0;
        // Checks run in a fixed order and stop at the first failure: account empty, account under
        // 6 characters, password empty, password under 6, confirmation mismatch, agreement
        // unchecked. For example, account "abcdef" with password "12345" fails at the password
        // length check, and the confirmation field is never read.
        if (account.length() == 0) {
            tipMessage = "请输入账号";
            viewId = ViewIds.agreeLayout;
        } else if (account.length() < 6) {
            tipMessage = "账号的长度不能少于6个字符";
            viewId = ViewIds.agreeLayout;
        } else {
            EditText passwordEdit = (EditText) findViewCached(ViewIds.et_password);
            String password = passwordEdit.getText().toString();

            if (password.length() == 0) {
                tipMessage = "请输入密码";
                viewId = ViewIds.agreeLayout;
            } else if (password.length() < 6) {
                tipMessage = "密码的长度不能少于6个字符";
                viewId = ViewIds.agreeLayout;
            } else {
                EditText password1Edit = (EditText) findViewCached(ViewIds.et_password1);
                String password1 = password1Edit.getText().toString();
                // areEqual compares the two strings by content, so "123456" and "123456" match.
                if (!Intrinsics.areEqual(password, password1)) {
                    tipMessage = "密码不一致";
                    viewId = ViewIds.agreeLayout;
                } else {
                    ImageView agree = (ImageView) findViewCached(ViewIds.agree);
                    // Only this branch sends the request, and it returns early so the tip below is
                    // skipped.
                    if (agree.isSelected()) {
                        registerAccount(account, password);
                        return;
                    } else {
                        tipMessage = "请阅读并勾选用户协议";
                        viewId = ViewIds.agreeLayout;
                    }
                }
            }
        }
        // Every failure above sets viewId to the agreement layout, so all validation tips are
        // anchored at the same view.
        showTip((LinearLayout) findViewCached(viewId), tipMessage);
    }

    public final void registerBtnClick(View v) {
        // Dispatches by comparing the clicked view with each cached view in turn; a view that
        // matches none of them is ignored.
        if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            passwordOp.setSelected(!passwordOp.isSelected());
            // Selected means the password is shown in plain text, and unselected means it is
            // masked; the icon is switched to match.
            if (passwordOp.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordInput = (EditText) findViewCached(ViewIds.et_password);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordInput = (EditText) findViewCached(ViewIds.et_password);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            EditText passwordInput = (EditText) findViewCached(ViewIds.et_password);
            ((EditText) findViewCached(ViewIds.et_password)).setSelection(passwordInput.length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op))) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            password1Op.setSelected(!password1Op.isSelected());
            if (password1Op.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText password1Input = (EditText) findViewCached(ViewIds.et_password1);
                password1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText password1Input = (EditText) findViewCached(ViewIds.et_password1);
                password1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText password1Input = (EditText) findViewCached(ViewIds.et_password1);
            ((EditText) findViewCached(ViewIds.et_password1)).setSelection(password1Input.length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.registerBtn))) {
            validateAndRegister();
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findViewCached(ViewIds.wechatLogin))) {
            startWeChatAuth();
        } else if (Intrinsics.areEqual(v, (LinearLayout) findViewCached(ViewIds.agreeLayout))) {
            ImageView agree = (ImageView) findViewCached(ViewIds.agree);
            agree.setSelected(!agree.isSelected());
            if (agree.isSelected()) {
                ((ImageView) findViewCached(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            } else {
                ((ImageView) findViewCached(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_nor);
            }
        } else if (Intrinsics.areEqual(v, (TextView) findViewCached(ViewIds.userAgreement))) {
            // Argument 1 opens the user agreement and 0 opens the privacy policy.
            PrivacyActivity.launcher.launch(this, 1);
        } else if (Intrinsics.areEqual(v, (TextView) findViewCached(ViewIds.privacyPolicy))) {
            PrivacyActivity.launcher.launch(this, 0);
        }
    }


    /**
     * First link of the WeChat chain, called from the auth listener with the one-time code.
     */
    public static final void onWeChatCode(RegisterActivity activity, String code) {
        activity.requestAccessToken(code);
    }

    public static final void onAccessToken(RegisterActivity activity, String openId, String accessToken) {
        activity.requestUserInfo(openId, accessToken);
    }

    /**
     * Hides the loading indicator from callbacks that run outside the activity's own methods.
     */
    public static final void hideProgress(RegisterActivity activity) {
        activity.hideLoading();
    }

    /**
     * Exposes the private isBuy flag to the request callbacks and the password-login button.
     */
    public static final boolean isBuy(RegisterActivity activity) {
        return activity.isBuy;
    }

    /**
     * Used when WeChat registration reports an existing account; the openid is passed as both
     * account and password.
     */
    public static final void onAccountExists(RegisterActivity activity, String account, String pwd) {
        activity.loginAccount(account, pwd);
    }

    public static final void onWeChatUserInfo(RegisterActivity activity, WechatUserInfo userInfo) {
        activity.registerWeChatAccount(userInfo);
    }

    /**
     * Shows an error-styled tip, as opposed to showTip's plain tip, anchored to the given view.
     */
    public static final void showLoginError(RegisterActivity activity, View anchor, String message) {
        activity.showErrorTip(anchor, message);
    }

    public static final void showTip(RegisterActivity activity, View anchor, String message) {
        activity.showTip(anchor, message);
    }

    /**
     * Static entry point that forwards to Companion.openActivity.
     */
    public static final void start(Context context, boolean isBuy) {
        Companion.openActivity(context, isBuy);
    }

    public static final class Companion {

        public final void openActivity(Context context, boolean isBuy) {
            // A null context does nothing; otherwise the activity starts with the "isBuy" extra
            // that initViews reads back.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }

        /**
         * Private so that the static Companion field stays the only instance.
         */
        private Companion() {
        }

    }

}
