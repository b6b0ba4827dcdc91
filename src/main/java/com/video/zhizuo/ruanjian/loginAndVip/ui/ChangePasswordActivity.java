/*
 * Changes the logged-in user's password. A tap on the submit button reaches onItemBtnClick, which
 * calls submitChange. That method validates the three fields and calls update, which posts the
 * encrypted old and new passwords with the current username to api/updatePsw. On code 200 the
 * returned user is saved with the encrypted new password and the screen closes. Any other result
 * shows a tip on the top bar. All views are looked up through findCachedViewById, which fills the
 * shared viewCache map on first use.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.util.EncryptUtils;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.loginAndVip.model.ApiModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initTopBar() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The top-bar back button just closes the screen and sends nothing.
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is off here, unlike the login screen, so the screen is left through the back
        // button or a successful change.
        return false;
    }


    /**
     * Checks run in a fixed order and stop at the first failure, with a warning anchored on the
     * top bar. For example, old "a", new "abc12" and confirm "abc12" fail at the length check (5 <
     * 6). With a new value of "abc123" and a confirm of "abc124", the check fails at the mismatch.
     * Input is not trimmed, so spaces count as characters.
     */
    private void submitChange() {
        String oldPsw = ((EditText) findCachedViewById(ViewIds.et_password)).getText().toString();
        if (oldPsw.isEmpty()) {
            showWarningTip(findCachedViewById(ViewIds.topBar), "请输入旧密码");
            return;
        }
        String newPsw = ((EditText) findCachedViewById(ViewIds.et_password1)).getText().toString();
        if (newPsw.isEmpty()) {
            showWarningTip(findCachedViewById(ViewIds.topBar), "请输入新密码");
            return;
        }

        // This runs after the empty check, so an empty new password gets the "enter" tip rather
        // than the length tip.
        if (newPsw.length() < 6) {
            showWarningTip(findCachedViewById(ViewIds.topBar), "新密码的长度不能少于6个字符");
            return;
        }
        String password2 = ((EditText) findCachedViewById(ViewIds.et_password2)).getText().toString();
        // An exact, case-sensitive comparison.
        if (!password2.equals(newPsw)) {
            showWarningTip(findCachedViewById(ViewIds.topBar), "密码不一致");
            return;
        }

        update(oldPsw, newPsw);
    }


    /**
     * 修改密码
     */
    private void update(String oldPsw, String password) {
        // Every path through both callbacks calls hideLoading first, so the dialog never outlives
        // the request.
        showLoading("请稍后...");
        // The new password is encrypted once and reused, so the value sent as newPsw is the same
        // value later stored on the saved user.
        String newPsw = EncryptUtils.encrypt(password);
        RxHttpFormParam params = RxHttp.postForm("api/updatePsw");
        params.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        // The username comes from the user currently held by UserManager, so this screen depends
        // on someone being logged in.
        User curUser = userManager.getCurUser();
        params.add("username", curUser.getUsername());
        params.add("oldPsw", EncryptUtils.encrypt(oldPsw));

        params.add("newPsw", newPsw);
        // RxLife.toMain delivers results on the main thread, bound to this activity's lifecycle.
        params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.this.hideLoading();
                // Only code 200 counts as success; every other code, including error codes, falls
                // through to the tip branches.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    User obj = apiModel.getObj();
                    // The returned user replaces the stored one, so its password is overwritten
                    // with the encrypted new value before saving.
                    obj.setPassword(newPsw);
                    UserManager.getInstance().saveUser(obj);
                    ChangePasswordActivity.this.finish();
                    return;
                }
                // A non-200 reply with no message gets a generic network tip; otherwise the
                // server's own message is shown.
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    ChangePasswordActivity changePasswordActivity = ChangePasswordActivity.this;
                    changePasswordActivity.showTip(changePasswordActivity.findCachedViewById(ViewIds.topBar), "网络异常，请重试！");
                    return;
                }
                ChangePasswordActivity activity = ChangePasswordActivity.this;
                activity.showTip(activity.findCachedViewById(ViewIds.topBar), apiModel.getMsg());
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Reached on transport or parsing failure, which gets a fixed "change failed" tip.
                ChangePasswordActivity.this.hideLoading();
                ChangePasswordActivity changePasswordActivity = ChangePasswordActivity.this;
                changePasswordActivity.showTip(changePasswordActivity.findCachedViewById(ViewIds.topBar), "密码修改失败");
            }
        });
    }


    /**
     * 按 id 缓存已查找到的视图
     */
    public View findCachedViewById(int id) {
        // The map is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // Only a non-null cached entry skips findViewById. An id with no view stores null and is
        // searched again on the next call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);

            return view;
        }
        return view;

    }

    public final void onItemBtnClick(View view) {
        // Matches by reference against the cached submit button; other views are ignored.
        if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.submitButton)) {
            submitChange();
        }
    }

    /**
     * A raw map from Integer view id to View, shared by every lookup in this activity.
     */
    private HashMap viewCache;


}
