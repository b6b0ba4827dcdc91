/*
 * Splash screen that decides whether ads are shown and then moves to MainActivity. initViews
 * resets the per-launch ad counters. If the app id is still "1" or no reward code id is set, it
 * fetches the default config that supplies those ids; otherwise it fetches the config keyed by the
 * stored app id. Either response sets the shared AdConfig flags and caps and
 * AdBaseActivity.adIntervalMillis. proceedAfterConfig then waits one second, and initAdSdk either
 * opens MainActivity for VIP users or initializes Umeng and the ad SDK and loads a splash ad. A
 * load error, a timeout, a skip, the ad's time running out or a splash view that cannot be
 * attached all lead to openMainActivity.
 */
package com.video.zhizuo.ruanjian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.ad.AdSdkManager;
import com.video.zhizuo.ruanjian.ad.ScreenUtils;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.config.AppConfig;
import com.video.zhizuo.ruanjian.loginAndVip.model.AdConfigModel;
import com.video.zhizuo.ruanjian.util.UserManager;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 启动页面
 */
public class LauncherActivity extends BaseActivity {
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;
    /**
     * Both config requests share this counter. It starts at 1 and each failure retries while it is
     * 2 or less: counts 1 and 2 retry, and count 3 gives up. That makes at most three attempts
     * before moving on with whatever AdConfig already holds.
     */
    private int retryCount = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // 被带回前台时不再重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish(); // 直接关闭当前Activity
            return;
        }
        // These counts of shown full-screen and interstitial ads are reset so they start from zero
        // for this launch.
        AdConfig.fullScreenShownCount = 0;
        AdConfig.interstitialShownCount = 0;
        AppConfig.init();
        UserManager.getInstance().init();
        // The default request has to run first when these ids are missing, because requestAdConfig
        // keys its query by the app id that the default response stores.
        if ("1".equals(AdConfig.getAppId()) || TextUtils.isEmpty(AdConfig.getRewardCodeId())) {
            requestDefaultConfig();
        } else {
            requestAdConfig();
        }
    }

    /**
     * 请求开屏页面配置
     */
    private void requestAdConfig() {
        // This hits the same endpoint as requestDefaultConfig but is keyed by the stored app id.
        // It only updates the VIP flag, caps and interval, never the ad code ids.
        RxHttpFormParam params = RxHttp.postForm( "api/queryConfigByKey");
        params.add("key", AdConfig.getAppId());
        params.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        // Settings are applied only for a success code with a non-null map. Any
                        // other response just sets isVip from closeAd, where 1 makes the user VIP
                        // and so skips ads in initAdSdk.
                        if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE && adConfigModel.getObj() != null) {
                            Map<String, String> obj = adConfigModel.getObj();
                            // A status of "0" together with a channel entry of "1.2" forces VIP.
                            // Otherwise closeAd decides only for the huawei and vivo channels, and
                            // only when it is not -1; for every other case the channel entry alone
                            // decides. Example: channel "xiaomi", closeAd 1, entry "1.0" → first
                            // condition true → isVip false. Example: channel "huawei", closeAd 1 →
                            // isVip true.
                            if ("0".equals(obj.get("status")) && "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                                AdConfig.isVip = true;
                            } else {
                                String channel = getString(R.string.channel);
                                if (adConfigModel.getCloseAd() == -1 || (!"huawei".equals(channel) && !"vivo".equals(channel))) {
                                    AdConfig.isVip = "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                } else {
                                    AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                                }
                            }
                            // The "meizu" and "baidu" entries hold the full-screen and
                            // interstitial caps. A missing, empty or non-numeric value leaves the
                            // existing cap unchanged.
                            String meizu = obj.get("meizu");
                            if (!TextUtils.isEmpty(meizu)) {
                                try {
                                    AdConfig.maxFullScreenCount = Integer.parseInt(meizu);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            String baidu = obj.get("baidu");
                            if (!TextUtils.isEmpty(baidu)) {
                                try {
                                    AdConfig.maxInterstitialCount = Integer.parseInt(baidu);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The vacation value is used as the download type and also picks the
                            // ad interval: 0 → 120 s, 1 → 60 s, 2 → 30 s. A status of "0" forces
                            // 120 s and type 0. Any other type value keeps both itself and the
                            // current interval.
                            AdConfig.downloadType = adConfigModel.getVacation();
                            if ("0".equals(obj.get("status"))) {
                                AdBaseActivity.adIntervalMillis = 120000L;
                                AdConfig.downloadType = 0;
                            } else if (AdConfig.downloadType == 0) {
                                AdBaseActivity.adIntervalMillis = 120000L;
                            } else if (AdConfig.downloadType == 1) {
                                AdBaseActivity.adIntervalMillis = 60000L;
                            } else if (AdConfig.downloadType == 2) {
                                AdBaseActivity.adIntervalMillis = 30000L;
                            }
                        } else {
                            AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                        }
                        // Reached for both success and non-success responses, so the launch
                        // continues either way.
                        proceedAfterConfig();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the third failed attempt the launch continues with the existing
                        // AdConfig values.
                        if (retryCount > 2) {
                            proceedAfterConfig();
                        } else {
                            retryCount++;
                            requestAdConfig();
                        }
                    }
                });
    }

    /**
     * Completes the Umeng setup started by preInit in App, with page views collected
     * automatically. It is reached only from initAdSdk's non-VIP branch.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdk() {
        // VIP users go straight to MainActivity, with no analytics or ad SDK initialization.
        if (!AdConfig.isVip) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            // If the SDK is already initialized the splash ad loads at once; otherwise it loads
            // from the init success callback.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String message) {
                        Log.i("广告TAG", "初始化失败");
                        // A failed SDK init marks the user as VIP. Because AdConfig.isVip is
                        // static, later screens that check it skip ads too.
                        AdConfig.isVip = true;
                        openMainActivity();
                    }
                });
            }
        } else {
            openMainActivity();
        }
    }

    private void loadSplashAd() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // The express size goes to the SDK in dp and the image size in pixels, both taken from the
        // full screen size.
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        float expressViewHeight = ScreenUtils.pxToDp(this, height);
        // When enabled, both heights shrink to four fifths, e.g. 2340 px → 1872 px.
        if (useReducedSize) {
            expressViewHeight = expressViewHeight * 4.0F / 5.0F;
            height = (int) (height * 4 / 5.0F);
        }
        // Download type 0 is requested only when the server's type is 2, and 1 otherwise. The
        // final argument, 3000, is the load timeout in milliseconds after which onTimeout fires.
        AdSdkManager.getAdManager().createAdNative(LauncherActivity.this)
                .loadSplashAd(
                        new AdSlot.Builder()
                                .setCodeId(AdConfig.getRewardCodeId())
                                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                                .setImageAcceptedSize(width, height)
                                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                                .build(), new TTAdNative.SplashAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                Log.d("广告TAG", String.valueOf(message));
                                openMainActivity();
                            }

                            @Override
                            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                                Log.d("广告TAG", "开屏广告请求成功");
                                // A null ad returns here without opening MainActivity.
                                if (ttSplashAd == null) {
                                    return;
                                }
                                View view = ttSplashAd.getSplashView();
                                // The ad view is attached only while the activity is not finishing
                                // and the container is bound; otherwise the user moves on at once.
                                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                                    mSplashContainer.removeAllViews();
                                    mSplashContainer.addView(view);
                                    mSplashContainer.setVisibility(View.VISIBLE);
                                    if (AdConfig.isVip) {
                                        // 禁用开屏广告的点击和按钮交互
                                        mSplashContainer.setClickable(false);
                                        mSplashContainer.setEnabled(false);
                                        view.setClickable(false);
                                        view.setEnabled(false);
                                    }
                                } else {
                                    openMainActivity();
                                }
                                // A skip or the ad's time running out sends the user on to
                                // MainActivity; clicks and shows are only logged.
                                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        Log.d("广告TAG", "onAdClicked");

                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        Log.d("广告TAG", "onAdShow");
                                    }

                                    @Override
                                    public void onAdSkip() {
                                        Log.d("广告TAG", "onAdSkip");
                                        openMainActivity();
                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        Log.d("广告TAG", "onAdTimeOver");
                                        openMainActivity();
                                    }
                                });
                                // 下载类广告
                                if (ttSplashAd.getInteractionType() == 4) {
                                    // Only onDownloadActive does anything, and all it does is set
                                    // this listener's own flag on the first progress event.
                                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                                        boolean active = false;

                                        @Override
                                        public void onIdle() {
                                        }

                                        @Override
                                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                            if (!active) {
                                                active = true;
                                            }
                                        }

                                        @Override
                                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                        }

                                        @Override
                                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                        }

                                        @Override
                                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                        }

                                        @Override
                                        public void onInstalled(String fileName, String appName) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTimeout() {
                                openMainActivity();
                            }

                        }
                        , 3000);
    }

    /**
     * The inherited activity field serves as the Intent's context. Finishing afterwards removes
     * the launcher from the back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 请求默认配置
     */
    private void requestDefaultConfig() {
        // Keyed by the package name. The response supplies the app id and the four ad code ids,
        // each read from a map entry named after a store channel, e.g. the reward id from "vivo".
        RxHttpFormParam params = RxHttp.postForm( "api/queryConfigByKey");
        params.add("key", "com.video.zhizuo.ruanjian");
        params.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE && adConfigModel.getObj() != null) {
                            Map<String, String> obj = adConfigModel.getObj();
                            AdConfig.setAppId(obj.get("appName"));
                            AdConfig.setInterstitialCodeId(obj.get("huawei"));
                            AdConfig.setRewardCodeId(obj.get("vivo"));
                            AdConfig.setFullScreenCodeId(obj.get("xiaomi"));
                            AdConfig.setBannerCodeId(obj.get("oppo"));

                            String channel = getString(R.string.channel);
                            // Unlike requestAdConfig, there is no status "0" override here; the
                            // channel rule is otherwise the same.
                            if (adConfigModel.getCloseAd() == -1 || (!"huawei".equals(channel) && !"vivo".equals(channel))) {
                                AdConfig.isVip = "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                            } else {
                                AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                            }
                            AdConfig.downloadType = adConfigModel.getVacation();
                            if ("0".equals(obj.get("status"))) {
                                AdBaseActivity.adIntervalMillis = 120000L;
                                AdConfig.downloadType = 0;
                            } else if (AdConfig.downloadType == 0) {
                                AdBaseActivity.adIntervalMillis = 120000L;
                            } else if (AdConfig.downloadType == 1) {
                                AdBaseActivity.adIntervalMillis = 60000L;
                            } else if (AdConfig.downloadType == 2) {
                                AdBaseActivity.adIntervalMillis = 30000L;
                            }
                            String meizu = obj.get("meizu");
                            if (!TextUtils.isEmpty(meizu)) {
                                try {
                                    AdConfig.maxFullScreenCount = Integer.parseInt(meizu);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            String baidu = obj.get("baidu");
                            if (!TextUtils.isEmpty(baidu)) {
                                try {
                                    AdConfig.maxInterstitialCount = Integer.parseInt(baidu);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                        }
                        proceedAfterConfig();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (retryCount > 2) {
                            proceedAfterConfig();
                        } else {
                            retryCount++;
                            requestDefaultConfig();
                        }
                    }
                });
    }

    private void proceedAfterConfig() {
        // With no reward code id there is no splash ad to load, so the user is treated as VIP and
        // ads are skipped.
        if (TextUtils.isEmpty(AdConfig.getRewardCodeId())) {
            AdConfig.isVip = true;
        }
        // initAdSdk runs one second later on the main thread.
        Handler mHandler = new Handler(getMainLooper());
        mHandler.postDelayed(() -> {
            initAdSdk();
        }, 1000);
    }

    // 是否使用缩小1/5的尺寸
    private boolean useReducedSize = false;

    @Override
    public void finish() {
        // Every finish here skips the exit animation, including the early return in initViews and
        // the hand-off in openMainActivity.
        super.finish();
        overridePendingTransition(0, 0); // 禁用切换动画
    }

    @Override
    protected void onDestroy() {
        // The attached splash view is cleared before teardown, so the container no longer holds
        // the ad view.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
