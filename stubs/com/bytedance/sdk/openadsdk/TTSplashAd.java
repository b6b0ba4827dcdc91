// Stand-in for the Pangle ad SDK splash ad (ad service, not rebuilt): a plain "广告" page with a skip button, over after 3 s.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTSplashAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOver = () -> end(false);
    private AdInteractionListener listener;
    private View splashView;
    private boolean ended;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        if (splashView == null) {
            FrameLayout root = new FrameLayout(context);
            root.setBackgroundColor(Color.WHITE);
            TextView ad = new TextView(context);
            ad.setText("广告");
            ad.setTextSize(32);
            ad.setGravity(Gravity.CENTER);
            root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Button skip = new Button(context);
            skip.setText("跳过");
            skip.setOnClickListener(v -> end(true));
            root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onAdShow(v, getInteractionType());
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(timeOver);
                }
            });
            // The 3000 ms timer starts when the view is first built, not when it is shown, and
            // detaching cancels it without any callback.
            handler.postDelayed(timeOver, 3000);
            splashView = root;
        }
        return splashView;
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(timeOver);
        if (listener == null) {
            return;
        }
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Fixed at 2; the real SDK reports the loaded ad's type.
     */
    public int getInteractionType() {
        return 2;
    }

    /**
     * Ignored, so no download callbacks ever fire.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
