/*
 * Reruns updateVip on the callback's activity and order after a non-200 reply, posted with a
 * one-second delay.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

final class RetryUpdateTask implements Runnable {

    final UpdateVipCallback callback;

    RetryUpdateTask(UpdateVipCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.updateVip(callback.orderNo);
    }
}
