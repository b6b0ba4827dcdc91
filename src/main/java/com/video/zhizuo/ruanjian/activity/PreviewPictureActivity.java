/*
 * Shows one image file in a zoomable PhotoView loaded by Glide, with a back button and ads; the
 * path arrives as the "paramsPath" extra. A null, empty or missing path shows a toast and closes
 * the screen before any ad is shown. A valid path loads the image and then calls
 * showBannerThenInterstitial on the ad container.
 */
package com.video.zhizuo.ruanjian.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.io.File;
import java.util.HashMap;

public final class PreviewPictureActivity extends AdBaseActivity {
    /**
     * A single Launcher shared by start() and by other callers; it puts the path under the same
     * key that initViews reads.
     */
    public static final PreviewPictureActivity.Launcher launcher = new PreviewPictureActivity.Launcher();
    private HashMap _$_findViewCache;

    public static final void start(Context context, String path) {
        launcher.launch(context, path);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_picture;
    }

    @Override
    protected void initViews() {
        QMUIAlphaImageButton backButton = (QMUIAlphaImageButton) this._$_findCachedViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PreviewPictureActivity.this.finish();
            }
        });
        String paramPath = getIntent().getStringExtra("paramsPath");
        // The checks run left to right, so a File is created only for a non-empty path.
        if (paramPath != null && paramPath.length() != 0 && new File(paramPath).exists()) {
            Glide.with(this).load(paramPath).into((PhotoView) this._$_findCachedViewById(ViewIds.photoView));

            showBannerThenInterstitial((FrameLayout) _$_findCachedViewById(ViewIds.adContainer));
            // Returning here skips the error toast and the finish below.
            return;
        }

        Toast toast = Toast.makeText(this, "图片错误或不存在！", Toast.LENGTH_SHORT);
        toast.show();
        this.finish();
    }

    /**
     * Caches view lookups by id so repeated calls skip findViewById; a null lookup is tried again
     * on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View v = (View) this._$_findViewCache.get(id);
        if (v == null) {
            v = this.findViewById(id);
            this._$_findViewCache.put(id, v);
        }

        return v;
    }

    public static final class Launcher {
        public final void launch(Context context, String path) {
            AnkoInternals.internalStartActivity(context, PreviewPictureActivity.class, new Pair[]{TuplesKt.to("paramsPath", path)});
        }

        private Launcher() {
        }

    }
}
