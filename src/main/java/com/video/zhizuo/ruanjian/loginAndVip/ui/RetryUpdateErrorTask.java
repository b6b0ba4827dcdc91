/*
 * Reruns updateVip on the callback's activity and order after a thrown request error, posted with
 * a one-second delay.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

final class RetryUpdateErrorTask implements Runnable {

    final UpdateVipErrorCallback callback;

    RetryUpdateErrorTask(UpdateVipErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.updateVip(callback.orderNo);
    }
}
