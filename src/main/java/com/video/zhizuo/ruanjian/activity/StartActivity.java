/*
 * Entry screen that sends the user to LauncherActivity after the privacy step. If
 * PrivacyDialog.showPrivacy reports that it showed nothing, LauncherActivity opens at once and
 * this screen finishes. Otherwise the dialog's buttons decide: accepting opens LauncherActivity,
 * and declining only finishes this screen.
 */
package com.video.zhizuo.ruanjian.activity;

import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.base.BaseActivity;
import com.video.zhizuo.ruanjian.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        PrivacyDialog.OnClickBottomListener listener = new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                // Declining finishes this screen without opening another one.
                StartActivity.this.finish();
            }
        };
        // The dialog is only shown until the privacy terms are accepted
        if (!PrivacyDialog.showPrivacy(this, listener)) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
