/*
 * Shows a banner ad's dislike reasons as a dialog with one button per FilterWord from the given
 * DislikeInfo. Tapping a button closes the dialog and passes that word to the listener set through
 * setOnDislikeListener, if one was set.
 */
package com.video.zhizuo.ruanjian.ad;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.video.zhizuo.ruanjian.R;

/**
 * 横幅广告的"不感兴趣"弹窗，每个原因一个按钮
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    private final DislikeInfo info;
    private OnDislikeListener listener;

    public interface OnDislikeListener {
        void onDislike(FilterWord word);
    }

    public DislikeDialog(Context ctx, DislikeInfo info) {
        super(ctx);
        this.info = info;
    }

    public void setOnDislikeListener(OnDislikeListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dislike);
        setCanceledOnTouchOutside(true);
        LinearLayout layout = findViewById(R.id.layout_words);
        // Buttons are built in onCreate in the order of the word list; an empty list gives a
        // dialog with no buttons.
        for (final FilterWord word : info.getFilterWords()) {
            Button button = new Button(getContext());
            button.setText(word.getName());
            button.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, and with no listener set a tap
                // only closes it.
                dismiss();
                if (listener != null) {
                    listener.onDislike(word);
                }
            });
            layout.addView(button);
        }
    }
}
