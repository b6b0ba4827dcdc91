/*
 * Runs on the UI thread with one payment result. Code 0 goes on to updateVip for the stored order.
 * Any other code hides loading and shows the accompanying string as the error tip.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.video.zhizuo.ruanjian.R;

final class WechatPayResultTask implements Runnable {

    final WechatPayCallback callback;
    final int code;
    final String message;

    WechatPayResultTask(WechatPayCallback callback,
                        int code,
                        String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (code == 0) {
            callback.activity.updateVip(callback.orderNo);
        } else {
            callback.activity.dismissLoading();
            callback.activity.showFailTip((QMUITopBarLayout) callback.activity.findCachedViewById(R.id.top_bar), message);
        }
    }
}
