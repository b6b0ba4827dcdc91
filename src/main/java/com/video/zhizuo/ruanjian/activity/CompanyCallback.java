/*
 * No-op shared callback that drops the result of PrivacyActivity's setCompany script call, made
 * when a page finishes loading.
 */
package com.video.zhizuo.ruanjian.activity;

import android.webkit.ValueCallback;

final class CompanyCallback implements ValueCallback<String> {
    public static final CompanyCallback instance = new CompanyCallback();

    CompanyCallback() {
    }

    public final void onReceiveValue(String value) {
    }
}
