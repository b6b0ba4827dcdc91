/*
 * No-op shared callback that drops the result of PrivacyActivity's setVipContent call on the
 * purchase notes page.
 */
package com.video.zhizuo.ruanjian.activity;

import android.webkit.ValueCallback;

final class VipContentCallback implements ValueCallback<String> {
    public static final VipContentCallback instance = new VipContentCallback();

    VipContentCallback() {
    }

    public final void onReceiveValue(String value) {
    }
}
