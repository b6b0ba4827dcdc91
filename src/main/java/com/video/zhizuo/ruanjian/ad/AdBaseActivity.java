/*
 * Base activity that ties screens to the shared AdManager singleton and the EventBus ad events.
 * showAdOrDismiss, showInterstitialAd and showBannerThenInterstitial either request an
 * interstitial and set adPending, or call onAdDismissed at once when AdConfig says to skip.
 * adDialogClose answers the AdDialogCloseEvent that AdManager posts when no interstitial is shown,
 * and adClose answers AdCloseEvent only for the class named in pendingAdClass. startAdTimer
 * repeats the interstitial request every adIntervalMillis until onDestroy cancels it.
 */
package com.video.zhizuo.ruanjian.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.video.zhizuo.ruanjian.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告基类
 */
public abstract class AdBaseActivity extends BaseActivity
{

    /**
     * Minimum gap between gated ads, 120000 ms = 2 minutes. It is read by
     * AdGateFragment.checkAdIntervalThenRun together with lastAdShownTime.
     */
    public static long adIntervalMillis = 120000;
    /**
     * True from an interstitial request until the next AdDialogCloseEvent. It ensures
     * onAdDismissed runs once per request, and only in activities that made one.
     */
    protected boolean adPending = false;

    /**
     * AdGateFragment compares this with the current time. With the starting value 0, the first
     * gated action always lands outside the interval and asks for an ad.
     */
    public static long lastAdShownTime = 0;

    /**
     * 广告关闭回调 — 子类按需覆写
     */
    protected void onAdClosed() {
    }

    /**
     * 跳过广告或插屏广告未展示时的回调 — 子类按需覆写
     */
    protected void onAdDismissed() {
    }

    /**
     * 显示插屏广告
     */
    protected void showInterstitialAd() {
        if (AdConfig.isVip) {
            onAdDismissed();
            return;
        }
        adPending = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.loadInterstitial();
    }

    /**
     * 根据会员状态和下载类型决定: 显示插屏广告 或 跳过
     */
    protected void showAdOrDismiss() {
        // downloadType 0 skips the interstitial just as VIP does.
        if (AdConfig.isVip || AdConfig.downloadType == 0) {
            onAdDismissed();
        } else {
            adPending = true;
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.loadInterstitial();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe methods below to receive ad events.
        registerEventBus();
    }

    /**
     * 显示横幅广告
     *
     * @param adParent 横幅广告容器
     */
    protected void showBannerAd(ViewGroup adParent) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(adParent);
    }

    /**
     * 显示横幅广告，downloadType 不为 0 时再显示插屏广告
     *
     * @param adParent 横幅广告容器
     */
    protected void showBannerThenInterstitial(ViewGroup adParent) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(adParent);
        if (AdConfig.downloadType != 0) {
            showInterstitialAd();
        }
    }

    private final Handler adTimerHandler = new Handler(Looper.getMainLooper());

    private final Runnable adTimerRunnable = new Runnable() {
        @Override
        public void run() {
            showInterstitialAd();
            // Reposts itself, so the request repeats every adIntervalMillis.
            adTimerHandler.postDelayed(this, adIntervalMillis);
        }
    };

    /**
     * 每隔 adIntervalMillis 显示一次插屏广告，直到页面销毁
     */
    protected void startAdTimer() {
        // Clearing first means repeated calls keep a single timer rather than stacking several.
        adTimerHandler.removeCallbacks(adTimerRunnable);
        adTimerHandler.postDelayed(adTimerRunnable, adIntervalMillis);
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating runnable, which holds a reference to this activity.
        adTimerHandler.removeCallbacks(adTimerRunnable);
        super.onDestroy();
    }

    /**
     * Class name of the activity waiting for an ad to close. It is shared with AdGateFragment, and
     * every live instance of that class matches.
     */
    public static String pendingAdClass = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // The class name is cleared before the callback, so a second close event does not run
        // onAdClosed again.
        if (getClass().getName().equals(pendingAdClass)) {
            pendingAdClass = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adPending) {
            adPending = false;
            onAdDismissed();
        }
    }
}
