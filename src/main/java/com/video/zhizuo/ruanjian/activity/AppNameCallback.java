/*
 * No-op shared callback that drops the result of PrivacyActivity's textModify script call.
 */
package com.video.zhizuo.ruanjian.activity;

import android.webkit.ValueCallback;

final class AppNameCallback implements ValueCallback<String> {
    public static final AppNameCallback instance = new AppNameCallback();

    AppNameCallback() {
    }

    public final void onReceiveValue(String value) {
    }
}
