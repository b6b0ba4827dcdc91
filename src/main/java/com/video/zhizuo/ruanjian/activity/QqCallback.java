/*
 * No-op shared callback that drops the result of PrivacyActivity's setQQ script call.
 */
package com.video.zhizuo.ruanjian.activity;

import android.webkit.ValueCallback;

final class QqCallback implements ValueCallback<String> {
    public static final QqCallback instance = new QqCallback();

    QqCallback() {
    }

    public final void onReceiveValue(String value) {
    }
}
