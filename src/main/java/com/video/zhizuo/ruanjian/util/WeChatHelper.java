/*
 * Starts WeChat authorisation and holds the single listener that receives its result. register
 * sends a SendAuth request for the userinfo scope. WXEntryActivity later reads the listener from
 * the shared instance and calls onSuccess with the code, onCancel or onFailure. The listener stays
 * set until it is replaced, so whichever screen set it last gets the answer.
 */
package com.video.zhizuo.ruanjian.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录，结果由 wxapi.WXEntryActivity 交给监听
 */
public class WeChatHelper {

    private static final WeChatHelper instance = new WeChatHelper();

    private WeChatAuthListener authListener;

    public static WeChatHelper getInstance() {
        return instance;
    }

    public static void register(Activity activity, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            // 未安装微信等情况：监听在本方法返回后才设置，稍后再通知
            new Handler(Looper.getMainLooper()).post(() -> {
                if (instance.authListener != null) {
                    instance.authListener.onFailure();
                }
            });
        }
    }

    public void setAuthListener(WeChatAuthListener authListener) {
        this.authListener = authListener;
    }

    public WeChatAuthListener getAuthListener() {
        return authListener;
    }

    public interface WeChatAuthListener {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }
}
