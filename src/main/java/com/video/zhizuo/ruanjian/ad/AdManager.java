/*
 * Singleton that loads and shows the SDK's interstitial (a full-screen video), full-screen video
 * and banner ads, and reports outcomes over EventBus. Callers first give it the current Activity
 * through setActivity, and later calls use that Activity to show ads. loadInterstitial posts
 * AdDialogCloseEvent whenever it shows nothing, and the full-video paths post AdCloseEvent when
 * the ad closes or fails; AdBaseActivity and AdGateFragment turn these events into callbacks. A
 * watched full video triggers a background load of the next one, kept in fullVideoAd for
 * showFullVideoAd.
 */
package com.video.zhizuo.ruanjian.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipDialog;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipDialogListener;
import com.video.zhizuo.ruanjian.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 穿山甲 广告管理器
 * 包含：插屏广告、全屏视频广告、横幅广告 的加载与展示
 */
public class AdManager
{


    /**
     * Created when the singleton is built; release sets it to null and getInstance creates it
     * again.
     */
    private TTAdNative adNative = AdSdkManager.getAdManager().createAdNative(App.getContext());
    /**
     * Cached full video from a background load; cleared once shown and closed.
     */
    private TTFullScreenVideoAd fullVideoAd;
    /**
     * The Activity used to show ads and build dialogs; whichever setActivity call came last wins.
     */
    private Activity activity;

    // 单例模式
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance = null;

    // 构造函数私有化
    private AdManager()
    {

    }
    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }


    /**
     * 获取广告管理器实例
     *
     * @return AdManager单例
     */
    public static AdManager getInstance() {
        // Not synchronized, so it relies on being called from one thread.
        if (instance == null) {
            instance = new AdManager();
        }
        // Recreates the native loader when release left the instance without one.
        if (instance.adNative == null) {
            instance.adNative = AdSdkManager.getAdManager().createAdNative(App.getContext());

        }

        return instance;
    }

    /**
     * 释放资源
     */
    public void release() {
        fullVideoAd = null;
        adNative = null;
        // Dropping the instance makes the next getInstance build a fresh one.
        instance = null;
    }

    /**
     * 加载并展示插屏广告（使用全屏视频广告实现）
     * 未展示时发出 AdDialogCloseEvent 事件
     */

    public void loadInterstitial() {
        // Every early exit posts AdDialogCloseEvent, so an activity waiting with adPending still
        // gets onAdDismissed.
        if (adNative == null) {

            this.postDialogCloseEvent();

            return;
        }
        if (!AdConfig.adEnabled) {
            this.postDialogCloseEvent();

            return;
        }
        if (AdConfig.isVip) {

            this.postDialogCloseEvent();

            return;
        }
        // For example, with maxInterstitialCount 8, call 1 shows an ad and sets the count to 1.
        // Calls 2 to 9 raise it to 9, skip, and the last of them resets it to 0. Call 10 shows
        // again, so one call in nine shows an ad.
        if (AdConfig.interstitialShownCount != 0) {
            AdConfig.interstitialShownCount++;

            // 计数到达最大后重置，循环展示
            if (AdConfig.interstitialShownCount == (AdConfig.maxInterstitialCount+1)) {
                AdConfig.interstitialShownCount = 0;
            }
            this.postDialogCloseEvent();


            return;
        } else {
            AdConfig.interstitialShownCount++;
        }

        // Uses the full-screen code id rather than an interstitial id, with portrait orientation
        // (1) and a 500×500 express size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load posts the dialog-close event so the caller can continue.
                Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                postDialogCloseEvent();
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // On success no event is posted here; no close listener is set on this ad.
                ad.showFullScreenVideoAd(activity);


            }
        });
    }






    // ========== 全屏视频广告 ==========

    /**
     * 展示已缓存的全屏视频广告，没有缓存时加载后展示；关闭后发出 AdCloseEvent 事件
     */
    private void showFullVideoAd() {
        // With nothing cached, this loads with showOnLoad true, which shows the ad and posts
        // AdCloseEvent on close or failure.
        if (fullVideoAd == null) {
            loadFullVideoAd(true);
        } else {
            fullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Cleared before the event so a handler that asks for another ad does not
                    // reuse this one.
                    fullVideoAd = null;
                    postAdCloseEvent();
                    // Preloads the next video in the background for the next showFullVideoAd call.
                    loadFullVideoAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });
            fullVideoAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * 加载全屏视频广告
     *
     * @param showOnLoad true=加载完成后立即展示并回调事件；false=仅预缓存
     */
    public void loadFullVideoAd(final boolean showOnLoad) {
        // Uses the reward code id, unlike loadInterstitial.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getRewardCodeId())
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();

        if (adNative == null) {
            // The close event is posted only when a caller is waiting for the ad; a background
            // preload fails silently.
            if (showOnLoad) {
                postAdCloseEvent();
            }
            return;
        }
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                if (showOnLoad) {
                    postAdCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Background preloads only store the ad for showFullVideoAd.
                if (!showOnLoad) {
                    fullVideoAd = ad;
                    return;
                }
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                    }

                    @Override
                    public void onAdShow() {
                        Log.d("广告TAG", "Callback --> FullVideoAd show");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("广告TAG", "Callback --> FullVideoAd close");
                        postAdCloseEvent();
                        // This shown ad is not stored, so the background load refills fullVideoAd.
                        loadFullVideoAd(false);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("广告TAG", "Callback --> FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                    }
                });
                ad.showFullScreenVideoAd(activity);
            }
        });
    }

    /**
     * 设置当前Activity
     *
     * @param activity 当前Activity
     * @return 自身实例，支持链式调用
     */
    public AdManager setActivity(Activity activity) {
        // Returns this so calls can be chained, such as getInstance().setActivity(a).
        this.activity = activity;
        return this;
    }

    /**
     * 显示横幅广告
     *
     * @param adParent 横幅广告容器
     */
    public void showBannerAd(final ViewGroup adParent) {
        if (!AdConfig.adEnabled) {

            return;
        }
        if (AdConfig.isVip) {

            return;
        }

        // A local copy keeps the loader used here fixed even if release clears the field.
        final TTAdNative mTTAdNative = adNative;
        if (mTTAdNative == null) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                // Passes 15000 ms as the slide interval.
                ad.setSlideIntervalTime(15000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The container gets the ad view only after rendering succeeds;
                        // removeAllViews first replaces any earlier banner.
                        if (adParent != null) {
                            adParent.removeAllViews();
                            adParent.addView(view);
                        }
                    }
                });

                // 处理不喜欢广告的回调
                final DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // A dislike dialog is set up only when the ad offers filter words; choosing one
                // clears the banner container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    final DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setOnDislikeListener(filterWord -> adParent.removeAllViews());
                    ad.setDislikeDialog(dislikeDialog);
                }
                // Rendering starts here; onRenderSuccess above places the view.
                ad.render();// 渲染广告样式
            }
        });
    }

    /**
     * 广告开启时弹出会员/广告对话框；
     * 否则按 checkVip 跳转注册/会员页，或直接发出关闭事件
     *
     * @param checkVip 广告未开启时是否跳转注册/会员页
     * @param alwaysShow 传给会员对话框
     */
    public void showVipOrAd(final boolean checkVip, boolean alwaysShow) {
        // Ads on and not VIP shows the dialog. Ads on with checkVip set opens registration or the
        // VIP page. Every other case posts AdCloseEvent at once, so the waiting gate runs.
        if (AdConfig.adEnabled && !AdConfig.isVip) {
            VipDialog.showIfNeeded(activity, new VipDialogListener() {
                @Override
                public void onAlreadyVip() {
                    // An existing VIP counts as a closed ad, so the gated action runs.
                    postAdCloseEvent();
                }

                @Override
                public void onAdWatched() {
                    // The full video posts AdCloseEvent on close or on a failed load, which
                    // completes the gate.
                    showFullVideoAd();
                }
            }, alwaysShow);
        } else if (checkVip && AdConfig.adEnabled) {
            if (!UserManager.getInstance().isLoggedIn()) {
                RegisterActivity.start(activity, true);
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
        } else {
            postAdCloseEvent();
        }
    }



}
