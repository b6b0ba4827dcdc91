/*
 * Holds the backend base URL and the WeChat API and pay URLs built from it; init can replace the
 * base from a system property and then rebuilds both dependent URLs.
 */
package com.video.zhizuo.ruanjian.config;

/**
 * 服务地址与客服信息
 */
public class AppConfig {

    public static String baseUrl = "http://127.0.0.1:8090/";
    public static String weChatApiUrl = baseUrl;
    public static String weChatPayUrl = baseUrl + "pay/unifiedorder";
    public static String customerServiceQq = "12345678";
    public static String qqNumber = "12345678";

    /**
     * 系统属性 app.baseUrl 可改指后台地址，微信接口地址随之改变
     */
    public static void init() {
        String url = System.getProperty("app.baseUrl");
        if (url == null || url.isEmpty()) {
            return;
        }
        // A trailing slash is ensured, so appending pay/unifiedorder never merges into the last
        // path segment.
        baseUrl = url.endsWith("/") ? url : url + "/";
        weChatApiUrl = baseUrl;
        weChatPayUrl = baseUrl + "pay/unifiedorder";
    }
}
