/*
 * Receives the payment result for one order and moves it onto the UI thread with runOnUiThread.
 * There, WechatPayResultTask acts on it using this callback's activity and order number.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import com.video.zhizuo.ruanjian.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {

    final VipActivity activity;
    final String orderNo;

    WechatPayCallback(VipActivity activity,
                      String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void onCallback(int ret, String prepayId) {
        activity.runOnUiThread(new WechatPayResultTask(this, ret, prepayId));
    }
}
