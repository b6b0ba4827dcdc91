package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.b;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.entity.UserEvent;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.util.VipTypeUtil;
import com.video.zhizuo.ruanjian.loginAndVip.model.AdConfigModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;

import i.i_2;
import i.w.d.j_2;

import java.util.HashMap;

import l.f.i.r;
import l.f.i.t;

/**
 * 我的
 */
public final class UserActivity extends BaseActivity {
    /**
     * Holds views already looked up by id; created on first lookup.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return com.video.zhizuo.ruanjian.R.layout.login_activity_userinfo;
    }

    /**
     * Both refreshes read the current user from UserManager and only set labels and visibility, so
     * they can run again at any time.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).u("个人中心");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).p().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        refreshUserInfo();
        refreshVipInfo();
    }

    /**
     * The change-password row is shown (0) only when the login type is "1". Every other login type
     * shows the nickname and hides the row (8).
     */
    private final void refreshUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        j_2.d(user, "user");
        int visibility = 0;
        if (j_2.a("1", user.getLoginType())) {
            TextView usernameView = (TextView) _$_findCachedViewById(ViewIds.username);
            j_2.d(usernameView, "username");
            usernameView.setText(user.getUsername());
            TextView nick = (TextView) _$_findCachedViewById(ViewIds.nick);
            j_2.d(nick, "nick");
            nick.setText(user.getUsername());
            RelativeLayout changePassword = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            j_2.d(changePassword, "changePassword");
            changePassword.setVisibility(visibility);
        } else {
            TextView username = (TextView) _$_findCachedViewById(ViewIds.username);
            j_2.d(username, "username");
            username.setText(user.getNickName());
            TextView nick2 = (TextView) _$_findCachedViewById(ViewIds.nick);
            j_2.d(nick2, "nick");
            nick2.setText(user.getNickName());
            RelativeLayout changePassword2 = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            j_2.d(changePassword2, "changePassword");
            visibility = 8;
            changePassword2.setVisibility(visibility);
        }
    }

    /**
     * A VIP of type "0" shows "长期" and leaves the limit-day row as it was. Other VIP types hide
     * that row when no day value is set. A non-VIP gets the renew button and zero days.
     */
    private final void refreshVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            TextView continueVip = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            j_2.d(continueVip, "continueVip");
            continueVip.setVisibility(8);
            TextView vipState = (TextView) _$_findCachedViewById(ViewIds.vipState);
            j_2.d(vipState, "vipState");
            vipState.setText("已开通会员");
            TextView vipType = (TextView) _$_findCachedViewById(ViewIds.vipType);
            j_2.d(vipType, "vipType");
            vipType.setText(VipTypeUtil.getVipTypeName(user.getVipType()));
            if (j_2.a("0", user.getVipType())) {
                TextView vipAvailableDays = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                j_2.d(vipAvailableDays, "vipAvailableDays");
                vipAvailableDays.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                j_2.d(limitDayLayout, "limitDayLayout");
                limitDayLayout.setVisibility(8);
            } else {
                RelativeLayout limitDayLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                j_2.d(limitDayLayout2, "limitDayLayout");
                limitDayLayout2.setVisibility(0);
                TextView vipAvailableDays2 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                j_2.d(vipAvailableDays2, "vipAvailableDays");
                vipAvailableDays2.setText(user.getVipDay());
            }
        } else {
            TextView continueVip2 = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            j_2.d(continueVip2, "continueVip");
            continueVip2.setVisibility(0);
            TextView vipState2 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            j_2.d(vipState2, "vipState");
            vipState2.setText("未开通会员");
            TextView vipType2 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            j_2.d(vipType2, "vipType");
            vipType2.setText("普通用户");
            TextView vipAvailableDays3 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
            j_2.d(vipAvailableDays3, "vipAvailableDays");
            vipAvailableDays3.setText("0");
        }
    }

    /**
     * One click handler for several views, told apart by comparing the clicked view with each
     * cached view.
     */
    public final void btnClick(View view) {
        j_2.e(view, "view");
        if (j_2.a(view, (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword))) {
            org.jetbrains.anko.c.a.c(this, ChangePasswordActivity.class, new i_2[0]);
        } else if (j_2.a(view, (TextView) _$_findCachedViewById(ViewIds.continueVip))) {
            registerForActivityResult(new androidx.activity.result.f.c(), new androidx.activity.result.b<androidx.activity.result.a>() {
                @Override
                public final void onActivityResult(androidx.activity.result.a result) {
                    j_2.d(result, "it");
                    // Only a result code of -1 (Activity.RESULT_OK) refreshes the VIP labels; any
                    // other result leaves them unchanged.
                    if (result.e() == -1) {
                        UserActivity.this.refreshVipInfo();
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (j_2.a(view, (TextView) _$_findCachedViewById(ViewIds.logout))) {
            // Log out first, then post the event and close, so anything reacting to the UserEvent
            // sees the logged-out state.
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.c.c().l(new UserEvent());
            Toast.makeText(this, "退出登录成功", 0).show();
            finish();
        } else if (j_2.a(view, (TextView) _$_findCachedViewById(ViewIds.deleteAccount))) {
            showDeleteDialog();
        }
    }

    /**
     * Deleting needs a second confirmation. Cancel only dismisses; the delete button dismisses
     * before sending the request.
     */
    private final void showDeleteDialog() {
        b.a builder = new b.a(this.activity);
        builder.u("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.c("取消", DismissListener.INSTANCE);
        builder.c("注销", new com.qmuiteam.qmui.widget.dialog.c.b() {
            @Override
            public final void a(com.qmuiteam.qmui.widget.dialog.b dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        });
        builder.v();
    }

    /**
     * The loading indicator is hidden on every outcome. The user is logged out and the screen
     * closed only when the response code is 200. Any other code, or an error, shows the retry
     * toast and keeps the screen open.
     */
    private final void deleteAccount() {
        showLoading("");
        t request = r.p("api/delAccount");
        User user = UserManager.getInstance().getCurUser();
        j_2.d(user, "UserManager.getInstance().curUser");
        request.s("username", user.getUsername());
        request.s("appid", "YOUR_APP_ID");
        User user2 = UserManager.getInstance().getCurUser();
        j_2.d(user2, "UserManager.getInstance().curUser");
        request.s("password", user2.getPassword());
        ((f_2) request.b(AdConfigModel.class).g(h_2.c(this))).a(new h.a.a.e.c<AdConfigModel>() {
            @Override
            public final void a(AdConfigModel adConfigModel) {
                UserActivity.this.hideLoading();
                j_2.d(adConfigModel, "apiModel");
                if (adConfigModel.getCode() == 200) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", 0).show();
                    UserActivity.this.finish();
                    return;
                }
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        }, new h.a.a.e.c<Throwable>() {
            @Override
            public final void a(Throwable throwable) {
                UserActivity.this.hideLoading();
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        });
    }

    /**
     * A missing id stores null, which reads as a miss, so it is looked up again on each call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    /**
     * Stateless, so one shared instance serves every cancel button.
     */
    private static final class DismissListener implements com.qmuiteam.qmui.widget.dialog.c.b {
        public static final DismissListener INSTANCE = new DismissListener();

        @Override
        public final void a(com.qmuiteam.qmui.widget.dialog.b dialog, int index) {
            dialog.dismiss();
        }
    }
}
