/*
 * Callbacks VipDialog uses to report a VIP user or an ad choice.
 */
package com.video.zhizuo.ruanjian.loginAndVip.ui;

public interface VipDialogListener {

    void onAlreadyVip();

    void onAdWatched();
}
