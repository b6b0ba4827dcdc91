/*
 * Runs startup setup in order: a global RxJava error handler, then AppConfig.init, then
 * UserManager init, so the base URL is settled before UserManager.init runs.
 */
package com.video.zhizuo.ruanjian.util;

import android.app.Application;

import com.video.zhizuo.ruanjian.config.AppConfig;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * 应用启动时的初始化
 */
public class AppInitializer {

    public static void init(Application app) {
        // 已取消的请求稍后抛出的错误不应使应用崩溃
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
        AppConfig.init();
        UserManager.getInstance().init();
    }
}
