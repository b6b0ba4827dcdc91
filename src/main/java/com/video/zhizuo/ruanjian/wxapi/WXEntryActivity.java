/*
 * Receives the results WeChat sends back to the app and passes login results to the listener held
 * by WeChatHelper. Both the first intent and later ones sent to a running instance go through
 * handleIntent, which lets the SDK call onReq or onResp. Each of these paths closes the page.
 * WXPayEntryActivity inherits this behaviour, so responses that are not SendAuth.Resp only close
 * the page.
 */
package com.video.zhizuo.ruanjian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.video.zhizuo.ruanjian.util.WeChatHelper;

/**
 * 微信登录结果回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent the SDK does not handle closes the page at once.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatHelper.WeChatAuthListener listener = WeChatHelper.getInstance().getAuthListener();
        if (resp instanceof SendAuth.Resp && listener != null) {
            // Only ERR_OK carries a usable code. User cancellation goes to onCancel, and every
            // other error code goes to onFailure.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel();
            } else {
                listener.onFailure();
            }
        }
        finish();
    }
}
