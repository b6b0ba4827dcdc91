/*
 * Base fragment that runs its onAdGranted action only after a VIP check or an ad. In VIP mode it
 * checks login and membership itself. Otherwise it writes its class name into
 * AdBaseActivity.pendingAdClass and asks AdManager to show the VIP/ad dialog. When AdManager posts
 * AdCloseEvent, adClose matches the class name and calls onAdGranted. checkAdIntervalThenRun also
 * skips the ad if the last ad falls within AdBaseActivity.adIntervalMillis.
 */
package com.video.zhizuo.ruanjian.ad;

import android.content.Intent;
import android.os.Bundle;

import com.video.zhizuo.ruanjian.base.BaseFragment;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipActivity;
import com.video.zhizuo.ruanjian.util.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告门控基类 — 看广告或开通会员后才执行操作
 * 使用方式: 继承此类 → 在 onAdGranted() 中执行具体逻辑
 */
public abstract class AdGateFragment extends BaseFragment
{

    /** 等待弹窗结果的状态标志 */
    private boolean pendingVipCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets adClose and adDialogClose receive the events AdManager posts.
        registerEventBus();
    }


    // ====== 子类覆写 ======

    /**
     * 广告门控通过后执行的逻辑 — 子类实现具体操作
     */
    protected void onAdGranted() {
    }

    /**
     * 弹窗关闭时的回调 — 子类可选覆写
     */
    protected void onAdDialogDismissed() {
    }


    // ====== 门控入口 ======

    /**
     * 检查广告或会员后执行操作：
     * 1. isVip 模式: 未登录 → 注册页; 已开通会员 → 直接执行; 否则 → 会员页
     * 2. 其他 → 弹出会员/广告对话框，广告关闭后执行
     */
    protected void checkAdOrVipThenRun() {
        if (AdConfig.isVip) {
            if (!UserManager.getInstance().isLoggedIn()) {
                // Opens registration for users who are not logged in; the action does not run on
                // this path.
                RegisterActivity.start(getActivity(), true);
            } else if (UserManager.getInstance().isVip()) {
                onAdGranted();
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
        } else {
            // 复用 AdBaseActivity 的 pendingAdClass + adClose 事件机制
            AdBaseActivity.pendingAdClass = getClass().getName();
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(activity);
            // checkVip true means that, with ads off, AdManager sends the user to registration or
            // the VIP page rather than granting straight away.
            adManager.showVipOrAd(true, true);
        }
    }

    /**
     * 检查广告时间间隔后执行操作：
     * 1. isVip 模式 → 直接执行
     * 2. 距上次广告时间 < adIntervalMillis → 直接执行
     * 3. 否则 → 弹出会员/广告对话框，广告关闭后执行
     */
    protected void checkAdIntervalThenRun() {
        if (AdConfig.isVip) {
            onAdGranted();
        } else {
            long nowTime = System.currentTimeMillis();
            // For example, with the 120000 ms interval and the last ad 100000 ms ago, the action
            // runs with no ad.
            if (nowTime - AdBaseActivity.lastAdShownTime < AdBaseActivity.adIntervalMillis) {
                onAdGranted();
            } else {
                // 复用 AdBaseActivity 的 pendingAdClass + adClose 事件机制
                AdBaseActivity.pendingAdClass = getClass().getName();
                AdManager adManager = AdManager.getInstance();
                adManager.setActivity(activity);
                // With checkVip false, a disabled ad setting posts AdCloseEvent straight away, so
                // onAdGranted runs through adClose.
                adManager.showVipOrAd(false, false);
            }
        }
    }


    // ====== 事件订阅 ======


    /**
     * 监听广告关闭事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Matches by class name, so clearing the name before granting keeps a repeated close event
        // from running the action twice.
        if (getClass().getName().equals(AdBaseActivity.pendingAdClass)) {
            AdBaseActivity.pendingAdClass = null;
            onAdGranted();
        }
    }

    /**
     * 监听插屏广告未展示事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        // Calls onAdDialogDismissed only while pendingVipCheck is set, clearing it first so the
        // call happens once.
        if (pendingVipCheck) {
            pendingVipCheck = false;
            onAdDialogDismissed();
        }
    }
}
