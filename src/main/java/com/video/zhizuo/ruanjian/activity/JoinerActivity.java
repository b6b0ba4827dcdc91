/*
 * Lets the user pick a time range in each of two videos, trims each video to its range, and joins
 * the two trimmed clips into one new movie file. Two VideoViews preview the inputs, and each
 * RangeSeekBar stores its chosen start and end in seconds into fields. startProcessing reads both
 * frame sizes on a worker thread, then chains three editor jobs, each started from the UI thread
 * once the previous one succeeds: trim video 1, trim video 2 (trimVideo2), and merge (joinVideos).
 * Two main-looper handlers poll playback every 50 ms to switch play/pause icons and record
 * positions, which onResume seeks back to. Starting one preview pauses the other.
 */
package com.video.zhizuo.ruanjian.activity;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.video.zhizuo.ruanjian.App;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.base.BaseEditActivity;
import com.video.zhizuo.ruanjian.util.FileUtils;
import com.video.zhizuo.ruanjian.util.MediaUtils;

import editor.OnEditorListener;
import editor.VideoCropper;
import editor.VideoProcessor;

import kotlin.jvm.internal.Ref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class JoinerActivity extends BaseEditActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_joiner;
    }

    /**
     * Last known playback positions in milliseconds, written by the progress handlers while a
     * video plays and read by onResume; 100 is the default seek target.
     */
    private int position1 = 100;
    private int position2 = 100;
    /**
     * Frame size for the merged output, filled by readVideoSizes before any editor job runs and
     * applied to the merge target in joinVideos.
     */
    private  int outWidth;
    private  int outHeight;

    @Override
    protected void initViews() {
        // When the input check fails, nothing is wired: no buttons, previews, range bars or ads.
        if (!isInputValid()) return;

        ((QMUIAlphaImageButton) findViewCached(ViewIds.qmui_topbar_iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.qmui_topbar_iv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                requestSave();
            }
        });

        // Both methods only register listeners, so the range bars get their real bounds later,
        // when each video's onPrepared callback fires.
        initVideoViews();
        initRangeBars();
        showAdOrDismiss();
        showBannerAd((FrameLayout) findViewCached(ViewIds.fl_container));
    }

    /**
     * Trim bounds in seconds, converted from the millisecond values the range bars report; they
     * stay 0 until a bar's onRangeChanged runs.
     */
    private float startTime1;
    private float endTime1;
    private float startTime2;
    private float endTime2;

    @Override
    protected void startProcessing() {
        showLoading("正在处理拼接...");
        // The worker thread only reads metadata; the editor jobs themselves are started from the
        // UI thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public final void run() {//子线程
                // Must finish before the merge step, because joinVideos reads outWidth and
                // outHeight.
                readVideoSizes();
                //1、先处理视频1
                //输出文件
                final String outputPath = App.getContext().getMoviesPath() + "/video_" + FileUtils.getTimeString() + ".mp4";
                final VideoCropper cropper = new VideoCropper(videoPath);
                // The second argument is a length, not an end time: a range of 2.5 s to 10.0 s
                // gives setRange(2.5, 7.5).
                cropper.setRange(startTime1, endTime1 - startTime1);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        VideoProcessor.exec(cropper, new VideoProcessor.OutputTarget(outputPath), new OnEditorListener() {
                            @Override
                            public void onProgress(float progress) {
                                System.out.println("progress: " + progress);
                            }

                            @Override
                            public void onFailure() {
                                // On failure the loading dialog is dismissed and the output path
                                // is still media-scanned, so whatever was written there becomes
                                // visible to the gallery.
                                runOnUiThread(new Runnable() {
                                    public final void run() {
                                        hideLoading();
                                        MediaUtils.scanFile(JoinerActivity.this, outputPath);
                                        Toast.makeText(JoinerActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    public final void run() {

                                        // Success of the first trim is the only path into the
                                        // second; its output path is handed on as the first merge
                                        // input.
                                        trimVideo2(outputPath);
                                    }
                                });
                            }
                        });
                    }
                });
            }

        }).start();
    }

    //处理第二段视频
    private void trimVideo2(final String inputPath) {
        // Second trim uses videoPath2 and the second range bar's bounds, following the same scheme
        // as the first trim.
        final String outputPath = App.getContext().getMoviesPath() + "/video_" + FileUtils.getTimeString() + ".mp4";
        VideoCropper cropper = new VideoCropper(videoPath2);
        cropper.setRange(startTime2, endTime2 - startTime2);
        VideoProcessor.exec(cropper, new VideoProcessor.OutputTarget(outputPath), new OnEditorListener() {
            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        hideLoading();
                        // Both the first clip and this step's output are scanned before the error
                        // toast.
                        scanFiles(inputPath, outputPath);
                        Toast.makeText(JoinerActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        //此方法内，ui线程运行
                        //2、把处理好的2个视频拼接成一个
                        joinVideos(inputPath, outputPath);
                    }
                });
            }
        });
    }

    /**
     * Registers both intermediate files with the media scanner so they appear in the gallery.
     */
    private void scanFiles(String inputPath, String outputPath) {
        MediaUtils.scanFile(activity, inputPath);
        MediaUtils.scanFile(activity, outputPath);
    }

    //把处理好的2个视频拼接成一个
    private void joinVideos(final String inputPath1, final String inputPath2) {
        final String outputPath = App.getContext().getMoviesPath() + "/video_" + FileUtils.getTimeString() + ".mp4";

        // Trimmed clip 1 is added before trimmed clip 2, and the croppers carry no range, so each
        // file is used whole.
        ArrayList<VideoCropper> cropperList = new ArrayList<>();
        cropperList.add(new VideoCropper(inputPath1));
        cropperList.add(new VideoCropper(inputPath2));
        VideoProcessor.OutputTarget target = new VideoProcessor.OutputTarget(outputPath);
        // Output size comes from the taller input, so both clips are rendered into one frame size.
        target.setWidth(outWidth);
        target.setHeight(outHeight);
        VideoProcessor.merge(cropperList, target, new OnEditorListener() {
            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        hideLoading();
                        // On a failed merge only the two trimmed clips are scanned; the merged
                        // path is not.
                        scanFiles(inputPath1, inputPath2);
                        Toast.makeText(JoinerActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        hideLoading();
                        scanFiles(inputPath1, inputPath2);
                        // The merged file is scanned in addition to the two intermediate clips,
                        // which are left in place.
                        MediaUtils.scanFile(JoinerActivity.this, outputPath);
                        Toast.makeText(activity, "保存成功~", Toast.LENGTH_SHORT).show();

                        // Opens the result in the preview screen and closes this editor, so
                        // pressing back does not return here.
                        PreviewVideoActivity.launcher.launch(JoinerActivity.this, outputPath);
                        finish();
                    }
                });
            }
        });
    }

    //输出尺寸取高度较大的那段视频的宽高
    private void readVideoSizes() {
        // One retriever is reused for both files; setDataSource on the second path replaces the
        // first, so the order of the reads matters. Integer.parseInt throws if a size key has no
        // value, which ends the worker thread before any trimming starts.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        int w1 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h1 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        mediaMetadataRetriever.setDataSource(videoPath2);
        int w2 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h2 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }

        System.out.println("w1=" + w1 + ", h1=" + h1);
        System.out.println("w2=" + w2 + ", h2=" + h2);

        // Example: video 1 at 1920x1080 and video 2 at 720x1280 gives 1280 > 1080 for video 2, so
        // the output is 720x1280. Equal heights pick video 2.
        if (h1 > h2){
            outWidth = w1;
            outHeight = h1;
        }else {
            outWidth = w2;
            outHeight = h2;
        }
    }

    private void initRangeBars() {
        ((RangeSeekBar) findViewCached(ViewIds.sb_range_time1)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time1)).getLeftSeekBar().setIndicatorText(MediaUtils.formatTime((long) leftValue));

                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time1)).getRightSeekBar().setIndicatorText(MediaUtils.formatTime((long) rightValue));

                // Dividing by 1000 turns the millisecond values into the seconds that
                // VideoCropper.setRange receives, for example 12500 ms becomes 12.5 s.
                startTime1 = leftValue / 1000;
                endTime1 = rightValue / 1000;
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

            }
        });

        ((RangeSeekBar) findViewCached(ViewIds.sb_range_time2)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time2)).getLeftSeekBar().setIndicatorText(MediaUtils.formatTime((long) leftValue));

                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time2)).getRightSeekBar().setIndicatorText(MediaUtils.formatTime((long) rightValue));
                // Same conversion for the second video's range.
                startTime2 = leftValue / 1000;
                endTime2 = rightValue / 1000;
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initVideoViews() {
        // Guards the one-time setup, so a later onPrepared call neither resets the user's chosen
        // range to the full clip nor restarts playback.
        final Ref.BooleanRef prepared1 = new Ref.BooleanRef();
        prepared1.element = false;
        ((VideoView) findViewCached(ViewIds.video_view1)).setVideoPath(videoPath);
        ((VideoView) findViewCached(ViewIds.video_view1)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer it) {
                if (prepared1.element) return;
                prepared1.element = true;

                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time1)).setRange(0, it.getDuration(), 1000);
                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time1)).setProgress(0, it.getDuration());

                ((VideoView) findViewCached(ViewIds.video_view1)).start();
                handler1.tick();
            }
        });

        ((VideoView) findViewCached(ViewIds.video_view1)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer it) {
                ((VideoView) findViewCached(ViewIds.video_view1)).seekTo(0);
                ((VideoView) findViewCached(ViewIds.video_view1)).start();
                handler1.tick();
            }
        });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (((VideoView) findViewCached(ViewIds.video_view1)).isPlaying()) {
                    ((VideoView) findViewCached(ViewIds.video_view1)).pause();
                } else {
                    // The other video is paused through its own button so that its click handler
                    // stays the single path for pausing.
                    if (((VideoView) findViewCached(ViewIds.video_view2)).isPlaying()) {
                        ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play2)).performClick();
                    }
                    ((VideoView) findViewCached(ViewIds.video_view1)).start();
                    handler1.tick();
                }
            }
        });

        final Ref.BooleanRef prepared2 = new Ref.BooleanRef();
        prepared2.element = false;
        ((VideoView) findViewCached(ViewIds.video_view2)).setVideoPath(videoPath2);
        ((VideoView) findViewCached(ViewIds.video_view2)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer it) {
                // Unlike video 1, video 2 is not started on prepare; seeking to 100 ms only shows
                // a frame as a still preview.
                if (prepared2.element) return;
                prepared2.element = true;

                ((VideoView) findViewCached(ViewIds.video_view2)).seekTo(100);

                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time2)).setRange(0, it.getDuration(), 1000);
                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time2)).setProgress(0, it.getDuration());
            }
        });

        ((VideoView) findViewCached(ViewIds.video_view2)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer it) {
                ((VideoView) findViewCached(ViewIds.video_view2)).seekTo(0);
                ((VideoView) findViewCached(ViewIds.video_view2)).start();
                handler2.tick();
            }
        });

        ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (((VideoView) findViewCached(ViewIds.video_view2)).isPlaying()) {
                    ((VideoView) findViewCached(ViewIds.video_view2)).pause();
                } else {
                    if (((VideoView) findViewCached(ViewIds.video_view1)).isPlaying()) {
                        ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play1)).performClick();
                    }
                    ((VideoView) findViewCached(ViewIds.video_view2)).start();
                    handler2.tick();
                }
            }
        });
        ((VideoView) findViewCached(ViewIds.video_view1)).requestFocus();
    }

    /**
     * Drives the play/pause icon for video 1 and records its position while it plays.
     */
    private final class Video1ProgressHandler extends Handler {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                tick();
            }
        };

        /**
         * Clearing queued messages and runnables first keeps a single polling chain alive, even
         * when tick is called again while one is already running, such as on each loop or each
         * play tap.
         */
        public final void tick() {
            removeCallbacksAndMessages(null);
            sendEmptyMessage(0);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loop ends on its own: once the video is no longer playing, the play icon is
            // shown and nothing is reposted.
            if (((VideoView) findViewCached(ViewIds.video_view1)).isPlaying()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play1)).setImageResource(R.mipmap.ic_video_pause);
                position1 = ((VideoView) findViewCached(ViewIds.video_view1)).getCurrentPosition();
                postDelayed(tickRunnable, 50);
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play1)).setImageResource(R.mipmap.ic_video_play);
            }
        }

        Video1ProgressHandler() {
            // Bound to the main looper so handleMessage may touch views directly.
            super(Looper.getMainLooper());
        }
    }

    /**
     * Created during construction, before initViews can call tick on it.
     */
    private final Video1ProgressHandler handler1 = new Video1ProgressHandler();

    /**
     * Mirror of Video1ProgressHandler for the second video, its button and position2.
     */
    private final class Video2ProgressHandler extends Handler {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                tick();
            }
        };

        public final void tick() {
            removeCallbacksAndMessages(null);
            sendEmptyMessage(0);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While video 2 plays, position2 is refreshed every 50 ms, so onResume has a recent
            // position to seek to.
            if (((VideoView) findViewCached(ViewIds.video_view2)).isPlaying()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play2)).setImageResource(R.mipmap.ic_video_pause);
                position2 = ((VideoView) findViewCached(ViewIds.video_view2)).getCurrentPosition();
                postDelayed(tickRunnable, 50);
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play2)).setImageResource(R.mipmap.ic_video_play);
            }
        }

        Video2ProgressHandler() {
            super(Looper.getMainLooper());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing goes through the play buttons, so the click handlers do the pause and the
        // pending poll then switches each icon back to play.
        if (((VideoView) findViewCached(ViewIds.video_view1)).isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play1)).performClick();
        }
        if (((VideoView) findViewCached(ViewIds.video_view2)).isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.iv_play2)).performClick();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        if (!((VideoView) findViewCached(ViewIds.video_view1)).isPlaying()) {
            // A saved position of 0 is replaced by 100 ms, the same offset used for the initial
            // still frame, before seeking a video that is not playing.
            if (position1 == 0) position1 = 100;
            ((VideoView) findViewCached(ViewIds.video_view1)).seekTo(position1);
        }
        if (!((VideoView) findViewCached(ViewIds.video_view2)).isPlaying()) {
            if (position2 == 0) position2 = 100;
            ((VideoView) findViewCached(ViewIds.video_view2)).seekTo(position2);
        }
    }

    private final Video2ProgressHandler handler2 = new Video2ProgressHandler();

    /**
     * Raw map from view id (boxed Integer) to the view found for it; created lazily on first
     * lookup.
     */
    private HashMap viewCache;

    /**
     * Looks up each id with findViewById once and returns the stored view afterwards. A null
     * result is also stored, but because the cached null fails the check, the lookup is simply
     * retried on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
