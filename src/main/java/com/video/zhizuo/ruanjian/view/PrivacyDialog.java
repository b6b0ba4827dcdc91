/*
 * Shows the privacy dialog until the user agrees, and remembers agreement as a boolean in a
 * private SharedPreferences file. Once the flag is set, showPrivacy returns false without showing
 * anything. Otherwise it shows a dialog that only its two buttons close and returns true, and the
 * caller continues in the listener.
 */
package com.video.zhizuo.ruanjian.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.activity.PrivacyActivity;

/**
 * 首次启动的隐私政策弹窗，同意后不再显示
 */
public class PrivacyDialog {
    private static final String PREFS_NAME = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * @return 是否显示了弹窗
     */
    public static boolean showPrivacy(final Activity activity, final OnClickBottomListener listener) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // Not cancelable, so back presses and outside touches leave it open until one of the
        // buttons is tapped.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.tv_user_agreement).setOnClickListener(v -> PrivacyActivity.launcher.launch(activity, 1));
        dialog.findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> PrivacyActivity.launcher.launch(activity, 0));
        dialog.findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // The flag is written before the callback, so calling showPrivacy from onPositiveClick
            // already returns false. Disagreeing writes nothing, so the dialog appears again on
            // the next call.
            prefs.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        dialog.findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.show();
        return true;
    }
}
