/*
 * Previews a video in a looping player, lets the user pick a speed factor on a wheel and writes a
 * re-timed copy through VideoProcessor. Player listeners and the play button restart
 * ProgressHandler, which polls the view for the time label and button icon and records the
 * position that onResume seeks back to. Saving is refused while the factor is 1.
 */
package com.video.zhizuo.ruanjian.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import com.video.zhizuo.ruanjian.App
import com.video.zhizuo.ruanjian.R
import com.video.zhizuo.ruanjian.base.BaseEditActivity
import com.video.zhizuo.ruanjian.util.FileUtils
import com.video.zhizuo.ruanjian.util.MediaUtils
import com.video.zhizuo.ruanjian.view.WheelView
import editor.VideoProcessor
import kotlinx.android.synthetic.main.activity_variable_speed.*

class VariableSpeedActivity : BaseEditActivity() {

    // Last playback position in milliseconds, sampled by ProgressHandler while playing.
    private var currentPosition = 0
    private var durationText = "00:00"
    // Factor passed to VideoProcessor; 1 means unchanged.
    private var playbackSpeed = 1F
    private val progressHandler = ProgressHandler()

    override fun getLayoutId(): Int {
        return R.layout.activity_variable_speed
    }

    override fun initViews() {
        // On invalid input no listeners or player are set up.
        if (!isInputValid()) {
            return
        }

        backButton.setOnClickListener { finish() }
        saveButton.setOnClickListener {
            if (playbackSpeed == 1F) {
                Toast.makeText(this, "没有变速，无需保存！", Toast.LENGTH_SHORT).show()
            } else {
                requestSave()
            }
        }

        initPlayer()
        initSpeedWheel()
        showAdOrDismiss()
        showBannerAd(adContainer)
    }

    private fun initSpeedWheel() {
        val items = listOf("1/4", "1/2", "1", "2", "4")
        wheel_view_speed.setItems(items)
        // Index 2 is "1", matching the initial playbackSpeed of 1F.
        wheel_view_speed.selectIndex(2)
        wheel_view_speed.setOnWheelItemSelectedListener(object : WheelView.OnWheelItemSelectedListener {
            override fun onWheelItemSelected(index: Int) {
                // Index 1 gives 0.5 and index 4 gives 4; index 2 or any unlisted index falls back
                // to 1.
                playbackSpeed = when (index) {
                    0 -> 1 / 4F
                    1 -> 1 / 2F
                    3 -> 2F
                    4 -> 4F
                    else -> 1F
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initPlayer() {
        // Guards the duration label, autostart and first tick so they run only on the first
        // preparation.
        var prepared = false

        video_view.setVideoPath(videoPath)
        video_view.setOnPreparedListener { mp ->
            if (!prepared) {
                durationText = MediaUtils.formatTime(mp.duration.toLong())
                tv_time.text = "00:00/$durationText"
                prepared = true
                video_view.start()
                progressHandler.tick()
            }
        }
        // Playback has ended, so the refresh loop has stopped; restarting from 0 loops the preview
        // and tick resumes the updates.
        video_view.setOnCompletionListener {
            video_view.seekTo(0)
            video_view.start()
            progressHandler.tick()
        }
        playButton.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
            } else {
                video_view.start()
                progressHandler.tick()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Seeking only while paused restores the last sampled frame without jumping an already
        // playing video.
        if (!video_view.isPlaying) {
            video_view.seekTo(currentPosition)
        }
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying) {
            // Reuses the button's toggle, which takes the pause branch because the video is
            // playing.
            playButton.performClick()
        }
    }

    override fun startProcessing() {
        showLoading("正在处理变速...")
        // The output keeps the input's extension, for example "clip.mp4" gives ".mp4"; "clip" gives ".mp4".
        val output = "${App.getContext().moviesPath}/video_${FileUtils.getTimeString()}${
            "." + videoPath.substringAfterLast('/').substringAfterLast('.', "mp4")
        }"
                VideoProcessor.process(videoPath, output, playbackSpeed, VideoProcessor.Mode.ALL, createListener(output))
    }

    // Refreshes the play button icon and the time label every 50 ms while the video plays.
    inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        private val tickRunnable = Runnable {
            tick()
        }

        fun tick() {
            // Dropping pending messages and runnables first keeps at most one refresh loop running
            // however often tick is called.
            removeCallbacksAndMessages(null)
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (video_view.isPlaying) {
                playButton.setImageResource(R.mipmap.ic_video_pause)
                currentPosition = video_view.currentPosition
                tv_time.text = "${MediaUtils.formatTime(currentPosition.toLong())}/$durationText"
                // Reschedules only while playing; once stopped, the loop ends after setting the
                // play icon.
                postDelayed(tickRunnable, 50)
            } else {
                playButton.setImageResource(R.mipmap.ic_video_play)
            }
        }
    }
}
