/*
 * Lets the user pick a time range of a video and turns that range into a GIF. initVideoPlayer
 * loads videoPath into the VideoView. On the first prepare it sizes the range bar to the video's
 * length in milliseconds and starts playback, which restarts from zero each time it completes.
 * PlaybackHandler, on the main looper, refreshes the position text and play icon every 50 ms while
 * the video plays, and records currentPosition for onResume. The range bar listener stores the
 * chosen thumbs as clipStart and clipEnd in seconds. The confirm button calls requestSave, and
 * startProcessing passes those bounds to VideoProcessor as an ffmpeg-style command.
 */
package com.video.zhizuo.ruanjian.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.SeekBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseEditActivity;
import com.video.zhizuo.ruanjian.util.FileUtils;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import editor.VideoProcessor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;

/**
 * 截取GIF图
 */
public final class ToGifActivity extends BaseEditActivity {
    /**
     * Clip bounds in seconds, taken from the range bar's millisecond values and used for -ss and
     * -t in startProcessing. For example, a range of 1500..4500 ms gives 1.5 and 4.5.
     */
    private float clipStart;
    private float clipEnd;
    /**
     * Last playback position in milliseconds, written on each tick while playing; onResume seeks
     * back to it.
     */
    private int currentPosition;
    /**
     * Formatted length of the video; it stays "00:00" until onPrepared sets it.
     */
    private String totalTime = "00:00";
    /**
     * Map from view id to view, created on the first findViewCached call.
     */
    private HashMap viewCache;

    /**
     * Static accessors and setters that the listeners and PlaybackHandler use to read and write
     * this activity's state.
     */
    public static final PlaybackHandler getPlayHandler(ToGifActivity activity) {
        return activity.playbackHandler;
    }

    public static final int getCurrentPosition(ToGifActivity activity) {
        return activity.currentPosition;
    }

    public static final String getTotalTime(ToGifActivity activity) {
        return activity.totalTime;
    }

    public static final void convertFromButton(ToGifActivity activity) {
        activity.requestSave();
    }

    public static final void setCurrentPosition(ToGifActivity activity, int position) {
        activity.currentPosition = position;
    }

    public static final void setTotalTime(ToGifActivity activity, String time) {
        activity.totalTime = time;
    }

    public static final void setClipStart(ToGifActivity activity, float start) {
        activity.clipStart = start;
    }

    public static final void setClipEnd(ToGifActivity activity, float end) {
        activity.clipEnd = end;
    }

    /**
     * One handler per activity; every sendTick call goes through it, so at most one refresh loop
     * exists at a time.
     */
    private final PlaybackHandler playbackHandler = new PlaybackHandler();

    /**
     * The thumb values are in milliseconds because onPrepared sets the range from
     * MediaPlayer.getDuration().
     */
    private final void initRangeSeekBar() {
        ((RangeSeekBar)findViewCached(ViewIds.sb_range_time)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStartTrackingTouch(RangeSeekBar bar, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar bar, boolean isLeft) {
            }

            // Each change updates both thumb labels, the clip bounds and the "adjusted length"
            // text. For example, thumbs at 2000 and 7000 give clipStart 2.0 and clipEnd 7.0.
            @Override
            public void onRangeChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean fromUser) {
                RangeSeekBar rangeBar = (RangeSeekBar)ToGifActivity.this.findViewCached(ViewIds.sb_range_time);
                Intrinsics.checkNotNullExpressionValue(rangeBar, "sb_range_time");
                SeekBar seekBar = rangeBar.getLeftSeekBar();
                seekBar.setIndicatorText(MediaUtils.formatTime((long)leftValue));
                rangeBar = (RangeSeekBar)ToGifActivity.this.findViewCached(ViewIds.sb_range_time);
                seekBar = rangeBar.getRightSeekBar();
                seekBar.setIndicatorText(MediaUtils.formatTime((long)rightValue));
                ToGifActivity.setClipStart(ToGifActivity.this, leftValue / 1000);
                ToGifActivity.setClipEnd(ToGifActivity.this, rightValue / 1000);
                TextView clipTimeView = (TextView)ToGifActivity.this.findViewCached(ViewIds.tv_clipping_time);
                Intrinsics.checkNotNullExpressionValue(clipTimeView, "tv_clipping_time");
                // getDurationText receives the right value first and the left value second.
                clipTimeView.setText(MediaUtils.getDurationText("调整后时长：", (long)rightValue, (long)leftValue));
            }
        });
    }

    /**
     * Wires the video view and play button; the range bar is sized later, once the duration is
     * known in onPrepared.
     */
    @SuppressLint({"SetTextI18n"})
    private final void initVideoPlayer() {
        // Held in a Ref so the anonymous listener can change it. It limits the setup to the first
        // onPrepared, so a later prepare does not reset the range the user picked.
        Ref.BooleanRef prepared = new Ref.BooleanRef();
        prepared.element = false;
        ((VideoView)this.findViewCached(ViewIds.video_view)).setVideoPath(videoPath);
        VideoView videoView = (VideoView)this.findViewCached(ViewIds.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer it) {
                if (!prepared.element) {
                    prepared.element = true;
                    ToGifActivity.setTotalTime(ToGifActivity.this, MediaUtils.formatTime((long)it.getDuration()));
                    TextView textView = (TextView)ToGifActivity.this.findViewCached(ViewIds.tv_time);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_time");
                    textView.setText("00:00/" + ToGifActivity.getTotalTime(ToGifActivity.this));
                    textView = (TextView)ToGifActivity.this.findViewCached(ViewIds.tv_clipping_time);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_clipping_time");
                    textView.setText("调整后时长：" + ToGifActivity.getTotalTime(ToGifActivity.this));
                    RangeSeekBar rangeBar = (RangeSeekBar)ToGifActivity.this.findViewCached(ViewIds.sb_range_time);
                    // The third argument, 1000, is the minimum gap between the two thumbs in the
                    // same millisecond units, so a clip is at least one second long.
                    rangeBar.setRange(0.0F, (float)it.getDuration(), 1000.0F);
                    rangeBar = (RangeSeekBar)ToGifActivity.this.findViewCached(ViewIds.sb_range_time);
                    // Starts with the whole video selected.
                    rangeBar.setProgress(0.0F, (float)it.getDuration());
                    ((VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view)).start();
                    // Starts the refresh loop; it ends by itself once the video stops playing.
                    ToGifActivity.getPlayHandler(ToGifActivity.this).sendTick();
                }

            }
        });
        ((VideoView)this.findViewCached(ViewIds.video_view)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Loops playback. The tick loop stopped when playback ended, so sendTick is needed to
            // restart it.
            @Override
            public final void onCompletion(MediaPlayer it) {
                ((VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view)).seekTo(0);
                ((VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view)).start();
                ToGifActivity.getPlayHandler(ToGifActivity.this).sendTick();
            }
        });
        ((QMUIAlphaImageButton)this.findViewCached(ViewIds.btn_play)).setOnClickListener(new View.OnClickListener() {
            // Toggles playback. Pausing needs no tick, because the next pending tick sees that
            // nothing is playing, switches to the play icon and stops posting.
            @Override
            public final void onClick(View it) {
                VideoView playerView = (VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view);
                Intrinsics.checkNotNullExpressionValue(playerView, "video_view");
                if (playerView.isPlaying()) {
                    ((VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view)).pause();
                } else {
                    ((VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view)).start();
                    ToGifActivity.getPlayHandler(ToGifActivity.this).sendTick();
                }

            }
        });
    }

    /**
     * 播放时每 50ms 刷新一次进度文字和播放按钮
     */
    private final class PlaybackHandler extends Handler {
        /**
         * Each delayed cycle goes back through sendTick, so it first clears anything still queued.
         */
        private final Runnable tickRunnable = () -> sendTick();

        PlaybackHandler() {
            // Bound to the main looper because handleMessage changes views.
            super(Looper.getMainLooper());
        }

        public final void sendTick() {
            // Dropping queued messages and the delayed runnable keeps calls from prepare,
            // completion and the play button from running loops in parallel.
            removeCallbacksAndMessages(null);
            sendEmptyMessage(0);
        }

        @Override
        @SuppressLint({"SetTextI18n"})
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            super.handleMessage(msg);
            VideoView videoView = (VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view);
            Intrinsics.checkNotNullExpressionValue(videoView, "video_view");
            // While playing, this shows the pause icon, records the position, updates
            // "position/total" and schedules the next tick in 50 ms. Otherwise it shows the play
            // icon and does not reschedule, which ends the loop.
            if (videoView.isPlaying()) {
                ((QMUIAlphaImageButton)ToGifActivity.this.findViewCached(ViewIds.btn_play)).setImageResource(R.mipmap.ic_video_pause);
                VideoView playingView = (VideoView)ToGifActivity.this.findViewCached(ViewIds.video_view);
                Intrinsics.checkNotNullExpressionValue(playingView, "video_view");
                ToGifActivity.setCurrentPosition(ToGifActivity.this, playingView.getCurrentPosition());
                TextView timeView = (TextView)ToGifActivity.this.findViewCached(ViewIds.tv_time);
                Intrinsics.checkNotNullExpressionValue(timeView, "tv_time");
                timeView.setText(MediaUtils.formatTime((long)ToGifActivity.getCurrentPosition(ToGifActivity.this)) + "/" + ToGifActivity.getTotalTime(ToGifActivity.this));
                this.postDelayed(this.tickRunnable, 50L);
            } else {
                ((QMUIAlphaImageButton)ToGifActivity.this.findViewCached(ViewIds.btn_play)).setImageResource(R.mipmap.ic_video_play);
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clipping_time;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void initViews() {
        TextView titleView = (TextView)this.findViewCached(ViewIds.tv_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "tv_title");
        titleView.setText("转GIF");
        // Listeners, the player and ads are set up only when isInputValid passes. Otherwise only
        // the title is set.
        if (this.isInputValid()) {
            ((QMUIAlphaImageButton)this.findViewCached(ViewIds.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ToGifActivity.this.finish();
                }
            });
            ((QMUIAlphaImageButton)this.findViewCached(ViewIds.btn_confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ToGifActivity.convertFromButton(ToGifActivity.this);
                }
            });
            this.initVideoPlayer();
            this.initRangeSeekBar();
            // Either requests an interstitial or calls onAdDismissed straight away, depending on
            // the VIP flag and download type.
            this.showAdOrDismiss();
            this.showBannerAd((FrameLayout)this.findViewCached(ViewIds.fl_ad));
        }

    }

    @Override
    protected void startProcessing() {
        showLoading("正在转GIF...");
        App context = App.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "App.getContext()");
        // The output name is "img_" plus FileUtils.getTimeString() plus ".gif", placed in the
        // app's pictures folder.
        String outputPath = context.getPicturesPath() + "/img_" + FileUtils.getTimeString() + ".gif";
        // -ss before -i seeks the input to clipStart and -t gives the length. For example, 2.0 to
        // 7.0 gives -t 5.0. The output is GIF at 10 frames per second, scaled to 320 px wide with
        // the height kept in proportion (-1).
        VideoProcessor.execCmd("-ss " + clipStart + " -i " + videoPath + " -t " + (clipEnd - clipStart) + " -f gif -b 2000k -r 10 -vf scale=320:-1 " + outputPath, 0L, createListener(outputPath));
    }

    /**
     * Looks each id up once and then reuses the view. A null result is stored as null, which reads
     * like a missing entry, so it is looked up again next time.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * When the video is playing, this pauses it through the play button's click handler, so the
     * same toggle logic runs. The next tick then shows the play icon.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VideoView videoView = (VideoView)this.findViewCached(ViewIds.video_view);
        Intrinsics.checkNotNullExpressionValue(videoView, "video_view");
        if (videoView.isPlaying()) {
            ((QMUIAlphaImageButton)this.findViewCached(ViewIds.btn_play)).performClick();
        }

    }

    /**
     * Only seeks to the saved position and does not resume playback; the user restarts it with the
     * play button.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onResume() {
        super.onResume();
        VideoView videoView = (VideoView)this.findViewCached(ViewIds.video_view);
        Intrinsics.checkNotNullExpressionValue(videoView, "video_view");
        if (!videoView.isPlaying()) {
            ((VideoView)this.findViewCached(ViewIds.video_view)).seekTo(this.currentPosition);
        }

    }
}
