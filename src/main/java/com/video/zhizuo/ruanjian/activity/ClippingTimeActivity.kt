/*
 * Lets the user choose a start and end point on a range bar over a playing video, then writes that
 * span to a new file. initVideoPlayer loads the video. On the first prepare it sizes the range bar
 * to the duration in milliseconds, starts playback and starts the ProgressHandler loop. While the
 * video plays, that loop refreshes the time label and the play/pause icon every 50 ms. The range
 * listener keeps the chosen span in seconds in startTime and endTime. The save button checks these
 * values before calling requestSave, and startProcessing passes them to a VideoCropper run by
 * VideoProcessor.
 */
package com.video.zhizuo.ruanjian.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.jaygoo.widget.RangeSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.video.zhizuo.ruanjian.App
import com.video.zhizuo.ruanjian.R
import com.video.zhizuo.ruanjian.ViewIds
import com.video.zhizuo.ruanjian.base.BaseEditActivity
import com.video.zhizuo.ruanjian.util.FileUtils
import com.video.zhizuo.ruanjian.util.MediaUtils
import editor.VideoCropper
import editor.VideoProcessor

class ClippingTimeActivity : BaseEditActivity() {

    /**
     * Last playback position in milliseconds, recorded by each progress tick while playing;
     * onResume seeks back to it.
     */
    private var currentPosition = 0                       // 当前播放位置
    /**
     * Both values are in seconds (range bar milliseconds divided by 1000) and stay 0 until the
     * range listener sets them.
     */
    private var startTime = 0f                            // 裁剪开始时间
    private var endTime = 0f                              // 裁剪结束时间
    private val progressHandler: ProgressHandler = ProgressHandler() // 进度更新句柄（视频播放进度）
    /**
     * Set in onPrepared and reused by every tick as the right half of the "position/duration"
     * label.
     */
    private var durationText = "00:00"   // 初始 格式化的视频总时长


    /**
     * 获取布局资源id
     */
    override fun getLayoutId() = R.layout.activity_clipping_time

    /**
     * 初始化视图
     */
    override fun initViews() {
        findViewById<TextView>(ViewIds.tvTitle).text = "时长裁剪"
        // When the base class reports invalid input, only the title is set: no save, back, player
        // or range bar wiring happens.
        if(!isInputValid) return

            // 裁剪保存
        findViewById<QMUIAlphaImageButton>(ViewIds.saveButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                var toast = ""
                when {
                    // Both zero means the range listener has not set them yet, or reported a 0..0
                    // span.
                    startTime == 0f && endTime == 0f -> toast = "裁剪错误！"
                    // Saves when either thumb has moved from the full range. Example: a 60 s video
                    // with untouched thumbs gives startTime 0 and endTime 60000/1000 = 60, so the
                    // "no trim" toast shows; dragging the left thumb to 5000 ms gives startTime 5
                    // and the save goes ahead.
                    startTime != 0f || endTime != findViewById<VideoView>(ViewIds.videoView).duration / 1000f -> {
                        requestSave()
                        return
                    }
                    else -> toast = "没有裁剪，无需保存！"
                }
                Toast.makeText(this@ClippingTimeActivity, toast, Toast.LENGTH_SHORT).show()

            }
        })

            // 关闭
        findViewById<QMUIAlphaImageButton>(ViewIds.backButton).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) = finish()
        })

        initVideoPlayer()
        initRangeSeekBar()

        //加载广告并显示
        showAdOrDismiss()
        showBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))
    }


    /**
     * 初始化时间选择区间条
     */
    private fun initRangeSeekBar() {
        findViewById<RangeSeekBar>(ViewIds.sbRangeTime).setOnRangeChangedListener(object: com.jaygoo.widget.OnRangeChangedListener{
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
            override fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, fromUser: Boolean) {
                // Thumb labels show the raw bar values, which are milliseconds, formatted as time
                // text.
                findViewById<RangeSeekBar>(ViewIds.sbRangeTime).leftSeekBar.setIndicatorText(MediaUtils.formatTime(min.toLong()))
                findViewById<RangeSeekBar>(ViewIds.sbRangeTime).rightSeekBar.setIndicatorText(MediaUtils.formatTime(max.toLong()))

                // Converts to seconds. Example: min 2500 and max 10000 give startTime 2.5 and
                // endTime 10.0, which reach the cropper as start 2.5 and length 7.5.
                startTime = min / 1000
                endTime = max / 1000
                findViewById<TextView>(ViewIds.tvClippingTime).text = MediaUtils.getDurationText("调整后时长：", max.toLong(), min.toLong())
            }
        })
    }



    /**
     * Binds videoPath to the VideoView and sets up first-prepare initialisation, looping on
     * completion and the play/pause toggle.
     */
    @SuppressLint("SetTextI18n")
    private fun initVideoPlayer() {
        // Local guard so the range reset and auto-start in onPrepared run only on the first
        // prepare callback; later callbacks return early and keep the user's chosen range.
        var isDone = false

        findViewById<VideoView>(ViewIds.videoView).setVideoPath(videoPath)
        // 视频加载完毕后开始播放
        findViewById<VideoView>(ViewIds.videoView).setOnPreparedListener(object: MediaPlayer.OnPreparedListener{
            override fun onPrepared(mp: MediaPlayer) {
                if (isDone) return
                durationText = MediaUtils.formatTime(mp.duration.toLong())
                findViewById<TextView>(ViewIds.tvTime).text = "00:00/${durationText}"
                findViewById<TextView>(ViewIds.tvClippingTime).text = "调整后时长：${durationText}"
                // The bar spans 0..duration in milliseconds with a minimum gap of 1000 between the
                // thumbs; setProgress then puts the thumbs at both ends, so the first selection is
                // the whole video.
                findViewById<RangeSeekBar>(ViewIds.sbRangeTime).setRange(0F, mp.duration.toFloat(), 1000f)
                findViewById<RangeSeekBar>(ViewIds.sbRangeTime).setProgress(0F, mp.duration.toFloat())

                // 开始播放
                findViewById<VideoView>(ViewIds.videoView).start()
                // Every start of playback must be followed by sendTick, because the tick loop
                // stops itself once it sees the video not playing.
                progressHandler.sendTick()
                isDone = true
            }
        })

        // 重复播放监听回调
        findViewById<VideoView>(ViewIds.videoView).setOnCompletionListener(object: MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer) {
                // Loops the video: on completion it seeks to the start, plays again and restarts
                // the tick loop.
                findViewById<VideoView>(ViewIds.videoView).seekTo(0)
                findViewById<VideoView>(ViewIds.videoView).start()
                progressHandler.sendTick()
            }
        })
        
        // 暂停or播放
        findViewById<QMUIAlphaImageButton>(ViewIds.playPauseButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // Pausing sends no tick; the next pending tick sees the paused state and swaps the
                // icon to play.
                if (findViewById<VideoView>(ViewIds.videoView).isPlaying)
                    findViewById<VideoView>(ViewIds.videoView).pause()
                else{
                    findViewById<VideoView>(ViewIds.videoView).start()
                    progressHandler.sendTick()
                }
            }
        })

    }


    /**
     * Main-thread handler that drives the progress UI. Each message updates the icon and, while
     * the video plays, updates the time label and reposts itself 50 ms later through tickRunnable.
     */
    @SuppressLint("SetTextI18n")
    private inner class ProgressHandler : Handler(Looper.getMainLooper()){
        private val tickRunnable = object : Runnable{
            override fun run() = sendTick()
        }

        fun sendTick(){
            // Clearing pending ticks first keeps a single loop alive, even when sendTick is called
            // several times (start, loop restart, toggle).
            removeCallbacksAndMessages(null)
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (findViewById<VideoView>(ViewIds.videoView).isPlaying){
                findViewById<QMUIAlphaImageButton>(ViewIds.playPauseButton).setImageResource(R.mipmap.ic_video_pause)

                currentPosition = findViewById<VideoView>(ViewIds.videoView).currentPosition
                findViewById<TextView>(ViewIds.tvTime).text = "${MediaUtils.formatTime(currentPosition.toLong())}/${durationText}"
                postDelayed(tickRunnable, 50)
            }else{
                findViewById<QMUIAlphaImageButton>(ViewIds.playPauseButton).setImageResource(R.mipmap.ic_video_play)
            }
        }
    }


    /**
     * 开始裁剪操作
     */
    override fun startProcessing() {
        // The output is a new timestamped file in the movies folder; an input ending in "clip.mov"
        // keeps ".mov" and one with no dot gets ".mp4".
        showLoading("正在处理裁剪...")
        // New file in the movies folder. The suffix is the file name's extension, .mp4 when it has none.
        val path2save = App.getContext().moviesPath + "/video_${FileUtils.getTimeString()}" +
                ".${videoPath.substringAfterLast('/').substringAfterLast('.', "mp4")}"

        val cropper = VideoCropper(videoPath)
        // The second argument is a length, not an end point, so it is endTime - startTime, both in
        // seconds.
        cropper.setRange(startTime, endTime - startTime)

        VideoProcessor.exec(cropper, VideoProcessor.OutputTarget(path2save), createListener(path2save))
    }


     /***************************************** 生命周期***************************/
     override fun onPause() {
         super.onPause()
         // Pauses through the button's own click handler, which leaves the icon change to the
         // pending tick.
         if (findViewById<VideoView>(ViewIds.videoView).isPlaying) findViewById<QMUIAlphaImageButton>(ViewIds.playPauseButton).performClick()
     }

     @SuppressLint("SetTextI18n")
     override fun onResume() {
         super.onResume()
         // Seeks to the last position the ticks recorded, so the frame shown matches where
         // playback stopped.
         if (!findViewById<VideoView>(ViewIds.videoView).isPlaying) findViewById<VideoView>(ViewIds.videoView).seekTo(currentPosition)
     }

}
