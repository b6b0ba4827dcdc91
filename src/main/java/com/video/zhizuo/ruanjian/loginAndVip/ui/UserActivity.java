/*
 * Shows the logged-in user's profile and membership state, and handles the account actions on that
 * screen. initViews fills the page from UserManager's current user through refreshUserInfo and
 * refreshVipInfo. btnClick routes each click by comparing the clicked view against views fetched
 * with _$_findCachedViewById, which caches findViewById results by id. Logging out and a confirmed
 * account deletion both end the same way: UserManager.logout, then a UserEvent posted on the
 * default EventBus, then the activity finishes.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.entity.UserEvent;
import com.video.zhizuo.ruanjian.util.UserManager;
import com.video.zhizuo.ruanjian.util.VipTypeUtil;
import com.video.zhizuo.ruanjian.loginAndVip.model.AdConfigModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 我的
 */
public final class UserActivity extends BaseActivity {
    /**
     * Maps boxed view ids to the View found for them and is created on the first lookup. A null
     * lookup result is stored too, but it reads back as null, so that id is searched again on the
     * next call.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return com.video.zhizuo.ruanjian.R.layout.login_activity_userinfo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // Both refreshes read the current user from UserManager at this moment, so the page
        // reflects the session that is active when it opens.
        refreshUserInfo();
        refreshVipInfo();
    }

    /**
     * The change-password row is shown only when the login type is "1". Every other login type
     * shows the nickname and hides the row.
     */
    private final void refreshUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        // Throws if UserManager has no current user, so this screen needs an active session before
        // it is shown.
        Intrinsics.checkNotNullExpressionValue(user, "user");
        int visibility = View.VISIBLE;
        // Intrinsics.areEqual is null-safe, so a null login type takes the else branch and shows
        // the nickname.
        if (Intrinsics.areEqual("1", user.getLoginType())) {
            TextView usernameView = (TextView) _$_findCachedViewById(ViewIds.username);
            Intrinsics.checkNotNullExpressionValue(usernameView, "username");
            // For login type "1", both the username label and the nickname label show the account
            // username.
            usernameView.setText(user.getUsername());
            TextView nick = (TextView) _$_findCachedViewById(ViewIds.nick);
            Intrinsics.checkNotNullExpressionValue(nick, "nick");
            nick.setText(user.getUsername());
            RelativeLayout changePassword = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            Intrinsics.checkNotNullExpressionValue(changePassword, "changePassword");
            changePassword.setVisibility(visibility);
        } else {
            TextView username = (TextView) _$_findCachedViewById(ViewIds.username);
            Intrinsics.checkNotNullExpressionValue(username, "username");
            username.setText(user.getNickName());
            TextView nick = (TextView) _$_findCachedViewById(ViewIds.nick);
            Intrinsics.checkNotNullExpressionValue(nick, "nick");
            nick.setText(user.getNickName());
            RelativeLayout changePassword = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            Intrinsics.checkNotNullExpressionValue(changePassword, "changePassword");
            visibility = View.GONE;
            changePassword.setVisibility(visibility);
        }
    }

    /**
     * Membership state comes from UserManager.isVip(), not from the user's fields. A VIP user
     * hides the renew button and gets one of three day displays. Type "0" sets the days text to a
     * fixed label. Any other type with an empty vipDay hides the days row. Otherwise the row is
     * shown with the vipDay string as it is. A non-VIP user gets the renew button, fixed status
     * texts and "0" days.
     */
    private final void refreshVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            TextView continueVip = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            Intrinsics.checkNotNullExpressionValue(continueVip, "continueVip");
            continueVip.setVisibility(View.GONE);
            TextView vipState = (TextView) _$_findCachedViewById(ViewIds.vipState);
            Intrinsics.checkNotNullExpressionValue(vipState, "vipState");
            vipState.setText("已开通会员");
            TextView vipType = (TextView) _$_findCachedViewById(ViewIds.vipType);
            Intrinsics.checkNotNullExpressionValue(vipType, "vipType");
            vipType.setText(VipTypeUtil.getVipTypeName(user.getVipType()));
            // Type "0" is checked before the day count, so any vipDay value is ignored for that
            // type.
            if (Intrinsics.areEqual("0", user.getVipType())) {
                TextView vipAvailableDays = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                Intrinsics.checkNotNullExpressionValue(vipAvailableDays, "vipAvailableDays");
                vipAvailableDays.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                Intrinsics.checkNotNullExpressionValue(limitDayLayout, "limitDayLayout");
                limitDayLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout limitDayLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                Intrinsics.checkNotNullExpressionValue(limitDayLayout, "limitDayLayout");
                limitDayLayout.setVisibility(View.VISIBLE);
                TextView vipAvailableDays = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                Intrinsics.checkNotNullExpressionValue(vipAvailableDays, "vipAvailableDays");
                vipAvailableDays.setText(user.getVipDay());
            }
        } else {
            TextView continueVip = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            Intrinsics.checkNotNullExpressionValue(continueVip, "continueVip");
            continueVip.setVisibility(View.VISIBLE);
            TextView vipState = (TextView) _$_findCachedViewById(ViewIds.vipState);
            Intrinsics.checkNotNullExpressionValue(vipState, "vipState");
            vipState.setText("未开通会员");
            TextView vipType = (TextView) _$_findCachedViewById(ViewIds.vipType);
            Intrinsics.checkNotNullExpressionValue(vipType, "vipType");
            vipType.setText("普通用户");
            TextView vipAvailableDays = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
            Intrinsics.checkNotNullExpressionValue(vipAvailableDays, "vipAvailableDays");
            vipAvailableDays.setText("0");
        }
    }

    /**
     * Click handler for the page's action views. Each comparison uses View equality, which is
     * identity, against the cached views. A view that matches none of them is ignored.
     */
    public final void btnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(view, (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword))) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, (TextView) _$_findCachedViewById(ViewIds.continueVip))) {
            // Registers a launcher under the key "renewVip" at click time and launches VipActivity
            // at once. Only the VIP section is refreshed afterwards, because renewing does not
            // change the name fields.
            getActivityResultRegistry().register("renewVip", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    Intrinsics.checkNotNullExpressionValue(result, "it");
                    // Only RESULT_OK refreshes the VIP labels; any other result leaves them
                    // unchanged.
                    if (result.getResultCode() == RESULT_OK) {
                        UserActivity.this.refreshVipInfo();
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (Intrinsics.areEqual(view, (TextView) _$_findCachedViewById(ViewIds.logout))) {
            // The session is cleared before UserEvent is posted, so any subscriber that queries
            // UserManager on the event already sees the logged-out state.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (Intrinsics.areEqual(view, (TextView) _$_findCachedViewById(ViewIds.deleteAccount))) {
            showDeleteDialog();
        }
    }

    /**
     * Nothing is deleted until the confirm action is pressed. The cancel action uses the shared
     * DismissListener. The confirm action closes the dialog first and then starts the delete
     * request.
     */
    private final void showDeleteDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.activity);
        builder.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissListener.INSTANCE);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        });
        builder.show();
    }

    /**
     * Shows a loading indicator and posts the current user's username, appid and password as a
     * form to "api/delAccount". The reply is parsed as AdConfigModel, and RxLife.toMain delivers
     * it on the main thread, bound to this activity's lifecycle. Both the result path and the
     * error path hide the loading indicator first.
     */
    private final void deleteAccount() {
        showLoading("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        User user = UserManager.getInstance().getCurUser();
        Intrinsics.checkNotNullExpressionValue(user, "UserManager.getInstance().curUser");
        request.add("username", user.getUsername());
        request.add("appid", "YOUR_APP_ID");
        request.add("password", user.getPassword());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel adConfigModel) {
                UserActivity.this.hideLoading();
                Intrinsics.checkNotNullExpressionValue(adConfigModel, "apiModel");
                // Only a code equal to SUCCESSCODE clears the session and closes the page. Any
                // other code shows the retry toast and leaves the user signed in on this screen.
                if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    UserManager.getInstance().logout();
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                    // Returning here keeps the failure toast below from also showing after a
                    // successful deletion.
                    return;
                }
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // A network or parsing error is reported with the same retry message as a refused
                // request.
                UserActivity.this.hideLoading();
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Memoized findViewById. For example, the first call for ViewIds.nick searches the view tree
     * and stores the result, and later calls return that same instance without searching again.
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
     * Stateless shared action that only dismisses its dialog. It is used for the cancel button, so
     * no new listener is created each time the dialog is built.
     */
    private static final class DismissListener implements QMUIDialogAction.ActionListener {
        public static final DismissListener INSTANCE = new DismissListener();

        @Override
        public final void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
        }
    }
}
