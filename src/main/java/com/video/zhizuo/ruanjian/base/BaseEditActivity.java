/*
 * Base for video tools: reads the input paths from the launching intent, and a save goes through
 * the VIP/ad gate before the subclass does its work. requestSave marks this class as the pending
 * ad target and shows the VIP/ad dialog; when the ad flow closes, onAdClosed creates the output
 * folders and calls startProcessing. The listener from createListener then hides the loading
 * dialog and either opens a preview or shows a failure toast.
 */
package com.video.zhizuo.ruanjian.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.activity.PreviewPictureActivity;
import com.video.zhizuo.ruanjian.activity.PreviewVideoActivity;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.ad.AdManager;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import java.io.File;

import editor.OnEditorListener;

/**
 * 视频工具基类：读取传入的视频路径，保存前经过广告/会员检查
 */
public abstract class BaseEditActivity extends AdBaseActivity {
    protected String videoPath;
    protected String videoPath2;

    protected abstract void startProcessing();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paths are read before super.onCreate, so setup run from the superclass onCreate can
        // already see them.
        videoPath = getIntent().getStringExtra("paramsPath1");
        videoPath2 = getIntent().getStringExtra("paramsPath2");
        super.onCreate(savedInstanceState);
    }

    protected boolean isInputValid() {
        // Valid when the first path is non-empty and exists, and the second path is either absent
        // or exists; otherwise the activity closes and the caller should stop.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()
                || (videoPath2 != null && !new File(videoPath2).exists())) {
            Toast.makeText(this, "视频错误或不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    protected void requestSave() {
        AdBaseActivity.pendingAdClass = getClass().getName();
        AdManager.getInstance().setActivity(this).showVipOrAd(false, false);
    }

    @Override
    protected void onAdClosed() {
        // Output folders are made before startProcessing runs; mkdirs just returns false when they
        // already exist.
        new File(App.getContext().getMoviesPath()).mkdirs();
        new File(App.getContext().getPicturesPath()).mkdirs();
        startProcessing();
    }

    protected OnEditorListener createListener(final String outputPath) {
        return new OnEditorListener() {
            @Override
            public void onSuccess() {
                // Editor callbacks may arrive off the main thread, so all UI work is posted with
                // runOnUiThread.
                runOnUiThread(() -> {
                    hideLoading();
                    MediaUtils.scanFile(BaseEditActivity.this, outputPath);
                    Toast.makeText(BaseEditActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                    // A .gif output goes to the picture preview, anything else to the video
                    // preview.
                    if (outputPath.endsWith(".gif")) {
                        PreviewPictureActivity.launcher.launch(BaseEditActivity.this, outputPath);
                    } else {
                        PreviewVideoActivity.launcher.launch(BaseEditActivity.this, outputPath);
                    }
                    // The tool activity finishes after opening the preview, so back from the
                    // preview skips it.
                    finish();
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> {
                    hideLoading();
                    // On failure the activity stays open, so the user can change settings and try
                    // again.
                    Toast.makeText(BaseEditActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onProgress(float progress) {
            }
        };
    }
}
