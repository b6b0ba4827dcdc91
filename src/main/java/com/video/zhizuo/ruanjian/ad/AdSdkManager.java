/*
 * Starts the ByteDance ad SDK: init passes the app context, AdConfig's app id and the app_name
 * string to TTAdSdk.init and reports back through the given callback, while getAdManager returns
 * the SDK's own ad manager.
 */
package com.video.zhizuo.ruanjian.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;

/**
 * 穿山甲 SDK 初始化
 */
public class AdSdkManager {

    public static void init(TTAdSdk.InitCallback callback) {
        TTAdSdk.init(App.getContext(), new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .appName(App.getContext().getString(R.string.app_name))
                .build(), callback);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
