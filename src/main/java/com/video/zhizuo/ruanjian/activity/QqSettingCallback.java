/*
 * No-op shared callback that drops the result of PrivacyActivity's setqq call on the purchase
 * notes page.
 */
package com.video.zhizuo.ruanjian.activity;

import android.webkit.ValueCallback;

final class QqSettingCallback implements ValueCallback<String> {
    public static final QqSettingCallback instance = new QqSettingCallback();

    QqSettingCallback() {
    }

    public final void onReceiveValue(String value) {
    }
}
