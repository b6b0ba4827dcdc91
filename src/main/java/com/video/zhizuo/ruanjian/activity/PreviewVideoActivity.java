/*
 * Plays one video file whose path arrives as the "paramsPath" extra, loops it, and keeps a seek
 * bar and two time labels in step with it. initViews rejects a null, empty or missing path with a
 * toast and finishes. Otherwise the prepared listener sizes the bar to the duration in
 * milliseconds, starts playback and starts the ProgressHandler tick chain. Ticks run on the main
 * looper and copy the playback position into the bar unless the user is dragging, which the
 * seeking flag records from touch start to touch stop. Completion seeks to zero and restarts,
 * while onPause and onResume pause and reposition the video.
 */
package com.video.zhizuo.ruanjian.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.io.File;
import java.util.HashMap;

public final class PreviewVideoActivity extends AdBaseActivity {
    /**
     * Shared by start() and by other screens such as MyVideoActivity; the private constructor
     * means only this class creates a Launcher.
     */
    public static final PreviewVideoActivity.Launcher launcher = new PreviewVideoActivity.Launcher();
    private HashMap _$_findViewCache;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while it is set, ticks leave the bar
     * alone so that a drag is not overwritten.
     */
    private boolean seeking;
    private final PreviewVideoActivity.ProgressHandler progressHandler = new PreviewVideoActivity.ProgressHandler();

    /**
     * These static accessors expose the private handler and the seeking flag to code outside the
     * instance.
     */
    public static final ProgressHandler getProgressHandler(PreviewVideoActivity activity) {
        return activity.progressHandler;
    }

    public static final boolean isSeeking(PreviewVideoActivity activity) {
        return activity.seeking;
    }

    public static final void setSeeking(PreviewVideoActivity activity, boolean seeking) {
        activity.seeking = seeking;
    }

    public static final void start(Context context, String path) {
        launcher.launch(context, path);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_video;
    }

    @Override
    protected void initViews() {
        QMUIAlphaImageButton backButton = (QMUIAlphaImageButton) this._$_findCachedViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PreviewVideoActivity.this.finish();
            }
        });
        String paramPath = getIntent().getStringExtra("paramsPath");
        if (paramPath != null && paramPath.length() != 0 && new File(paramPath).exists()) {
            ((VideoView) this._$_findCachedViewById(ViewIds.videoView)).setVideoPath(paramPath);
            ((VideoView) this._$_findCachedViewById(ViewIds.videoView)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mp) {
                    SeekBar progressBar = (SeekBar) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.sbVideoProgress);
                    // The bar's units are milliseconds: a 90000 ms clip gives a max of 90000, so a
                    // position of 30000 puts the thumb at one third.
                    progressBar.setMax(mp.getDuration());
                    TextView tv_time_end = (TextView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.tvTimeEnd);
                    tv_time_end.setText(MediaUtils.formatTime(mp.getDuration()));
                    ((VideoView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.videoView)).start();
                    // The chain starts only after start(), because a tick that finds the video not
                    // playing does not post another.
                    PreviewVideoActivity.getProgressHandler(PreviewVideoActivity.this).scheduleTick();
                }
            });
            ((VideoView) this._$_findCachedViewById(ViewIds.videoView)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer it) {
                    ((VideoView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.videoView)).seekTo(0);
                    ((VideoView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.videoView)).start();
                    PreviewVideoActivity.getProgressHandler(PreviewVideoActivity.this).scheduleTick();
                }
            });
            ((SeekBar) this._$_findCachedViewById(ViewIds.sbVideoProgress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView tv_time_start = (TextView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.tvTimeStart);
                    tv_time_start.setText(MediaUtils.formatTime(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    PreviewVideoActivity.this.seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The flag is cleared before the seek, so the next tick moves the bar on from
                    // the new position.
                    PreviewVideoActivity.this.seeking = false;
                    ((VideoView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.videoView)).seekTo(((SeekBar) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.sbVideoProgress)).getProgress());
                }
            });

            showBannerThenInterstitial((FrameLayout) _$_findCachedViewById(ViewIds.adContainer));
            return;
        }

        Toast toast = Toast.makeText(this, "视频错误或不存在！", Toast.LENGTH_SHORT);
        toast.show();
        this.finish();
    }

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

    @Override
    protected void onPause() {
        super.onPause();
        ((VideoView) this._$_findCachedViewById(ViewIds.videoView)).pause();
    }

    @Override
    protected void onResume() {
        // When the video is stopped, it is moved to the bar's last position in milliseconds;
        // start() is not called here.
        super.onResume();
        VideoView videoView = (VideoView) this._$_findCachedViewById(ViewIds.videoView);
        if (!videoView.isPlaying()) {
            ((VideoView) this._$_findCachedViewById(ViewIds.videoView)).seekTo(((SeekBar) this._$_findCachedViewById(ViewIds.sbVideoProgress)).getProgress());
        }
    }

    /**
     * Puts the path under "paramsPath", the key that initViews reads.
     */
    public static final class Launcher {
        public final void launch(Context context, String path) {
            AnkoInternals.internalStartActivity(context, PreviewVideoActivity.class, new Pair[]{TuplesKt.to("paramsPath", path)});
        }

        private Launcher() {
        }

    }

    // Updates the progress bar and the elapsed time every 50 ms while the video plays
    private final class ProgressHandler extends Handler {
        /**
         * Each run goes back through scheduleTick, so at most one message or callback is pending
         * at a time.
         */
        private final Runnable progressRunnable = new Runnable() {
            @Override
            public final void run() {
                ProgressHandler.this.scheduleTick();
            }
        };

        ProgressHandler() {
            // Bound to the main looper so that handleMessage can update the views.
            super(Looper.getMainLooper());
        }

        public final void scheduleTick() {
            // Clearing first means calls from both onPrepared and onCompletion leave one chain,
            // not two.
            this.removeCallbacksAndMessages(null);
            // The first tick runs right away; later ticks follow 50 ms apart through
            // progressRunnable.
            this.sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick reposts only while the video is playing. The first tick that finds it stopped
            // ends the chain, and onPrepared or the restart on completion starts it again.
            if (((VideoView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.videoView)).isPlaying()) {
                if (!PreviewVideoActivity.this.seeking) {
                    SeekBar progressBar = (SeekBar) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.sbVideoProgress);
                    // The label below reads the progress back from the bar, which keeps the
                    // position within the bar's range.
                    progressBar.setProgress(((VideoView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.videoView)).getCurrentPosition());
                    TextView timeStart = (TextView) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.tvTimeStart);
                    SeekBar updatedBar = (SeekBar) PreviewVideoActivity.this._$_findCachedViewById(ViewIds.sbVideoProgress);
                    timeStart.setText(MediaUtils.formatTime(updatedBar.getProgress()));
                }

                this.postDelayed(this.progressRunnable, 50L);
            }
        }
    }
}
