/*
 * Plays the chosen video under a crop window, sizes that window to the video's aspect ratio, and
 * on processing converts the window's edges into video pixels for a crop job run by
 * VideoProcessor. The first prepare callback records the video's width and height, which the pixel
 * mapping in startProcessing needs. A main-looper handler refreshes the time label and play icon
 * about every 50 ms while playing and keeps currentPosition, which onResume seeks back to. The
 * radio group switches the crop window between a free and a fixed aspect ratio.
 */
package com.video.zhizuo.ruanjian.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.VideoView
import com.edmodo.cropper.CropImageView
import com.edmodo.cropper.cropwindow.edge.Edge
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.video.zhizuo.ruanjian.App
import com.video.zhizuo.ruanjian.R
import com.video.zhizuo.ruanjian.ViewIds
import com.video.zhizuo.ruanjian.base.BaseEditActivity
import com.video.zhizuo.ruanjian.util.FileUtils
import com.video.zhizuo.ruanjian.util.MediaUtils
import editor.VideoCropper
import editor.VideoProcessor

class ClippingSizeActivity : BaseEditActivity() {

    /**
     * Both stay 0 until the first prepare callback, so a crop computed before then gives 0 for x,
     * y, w and h.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Formatted total length, shown as the second half of the time label.
     */
    private var durationText = "00:00"
    private val progressHandler = ProgressHandler()

    override fun getLayoutId(): Int {
        return R.layout.activity_clipping_size
    }

    override fun initViews() {
        // Listeners, the player and ads are set up only when the input check passes; otherwise the
        // screen stays inert.
        if (isInputValid()) {
            findViewById<QMUIAlphaImageButton>(ViewIds.backButton)
                .setOnClickListener { finish() }

            findViewById<QMUIAlphaImageButton>(ViewIds.confirmButton)
                .setOnClickListener { requestSave() }

            setupVideoPlayer()
            setupRatioGroup()

            showBannerAd(findViewById(ViewIds.container))

            showAdOrDismiss()
        }
    }

    override fun startProcessing() {
        showLoading("正在处理裁剪...")
        // Map the crop window edges from view coordinates to video pixels
        val x = Edge.LEFT.coordinate * videoWidth / findViewById<CropImageView>(ViewIds.cropView).width
        val y = Edge.TOP.coordinate * videoHeight / findViewById<CropImageView>(ViewIds.cropView).height
        val w = Edge.RIGHT.coordinate * videoWidth / findViewById<CropImageView>(ViewIds.cropView).width - x
        val h = Edge.BOTTOM.coordinate * videoHeight / findViewById<CropImageView>(ViewIds.cropView).height - y

        val moviesPath = App.getContext().moviesPath
        val time = FileUtils.getTimeString()
        // Keeps the source extension and falls back to mp4 when the name has none, so "/x/a.mov"
        // gives ".mov" and "/x/clip" gives ".mp4".
        val suffix = "." + videoPath.substringAfterLast('/').substringAfterLast('.', "mp4")
        val targetFile = "$moviesPath/video_$time$suffix"
        val cropper = VideoCropper(videoPath)
        // Arguments go as size first (w, h), then offset (x, y).
        cropper.crop(w, h, x, y)
        // The target path is also given to the listener, so the finished file can be referred to.
        VideoProcessor.exec(cropper, VideoProcessor.OutputTarget(targetFile), createListener(targetFile))
    }

    private fun setupRatioGroup() {
        findViewById<RadioGroup>(ViewIds.radioGroup)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // The first option frees the ratio; each other option fixes it, and 10:10
                    // gives a square.
                    R.id.rb_clipping_size1 -> {
                        findViewById<CropImageView>(ViewIds.cropView).setFixedAspectRatio(false)
                    }
                    R.id.rb_clipping_size2 -> {
                        findViewById<CropImageView>(ViewIds.cropView).setFixedAspectRatio(true)
                        findViewById<CropImageView>(ViewIds.cropView).setAspectRatio(9, 16)
                    }
                    R.id.rb_clipping_size3 -> {
                        findViewById<CropImageView>(ViewIds.cropView).setFixedAspectRatio(true)
                        findViewById<CropImageView>(ViewIds.cropView).setAspectRatio(16, 9)
                    }
                    R.id.rb_clipping_size4 -> {
                        findViewById<CropImageView>(ViewIds.cropView).setFixedAspectRatio(true)
                        findViewById<CropImageView>(ViewIds.cropView).setAspectRatio(10, 10)
                    }
                    R.id.rb_clipping_size5 -> {
                        findViewById<CropImageView>(ViewIds.cropView).setFixedAspectRatio(true)
                        findViewById<CropImageView>(ViewIds.cropView).setAspectRatio(4, 3)
                    }
                }
            }
    }

    /**
     * Written by each progress tick while playing; onResume seeks to it.
     */
    private var currentPosition = 0

    @SuppressLint("SetTextI18n")
    private fun setupVideoPlayer() {
        // The prepare listener can fire again. This flag makes only the first run start playback
        // and resize the crop view.
        var first = false
        findViewById<VideoView>(ViewIds.videoView).setVideoPath(videoPath)
        findViewById<VideoView>(ViewIds.videoView).setOnPreparedListener { mp ->
            if (!first) {
                first = true
                durationText = MediaUtils.formatTime(mp.duration.toLong())
                findViewById<TextView>(ViewIds.tvTime).text = "00:00/$durationText"
                findViewById<VideoView>(ViewIds.videoView).start()
                progressHandler.scheduleTick()

                videoWidth = mp.videoWidth
                videoHeight = mp.videoHeight

                // Fit the crop view to the video's aspect ratio
                val linearParams = findViewById<CropImageView>(ViewIds.cropView)
                    .layoutParams
                // For example, a 1920x1080 video gives 1.78, and a 1080x1200 view gives 0.9. The
                // video is wider, so the width stays 1080 and the height becomes 1080 / 1.78 ≈
                // 607.
                val videoProportion = videoWidth.toFloat() / videoHeight
                val screenProportion = findViewById<CropImageView>(ViewIds.cropView).width
                    .toFloat() / findViewById<CropImageView>(ViewIds.cropView).height
                if (videoProportion > screenProportion) {
                    linearParams.width = findViewById<CropImageView>(ViewIds.cropView).width
                    linearParams.height = (findViewById<CropImageView>(ViewIds.cropView).width / videoProportion).toInt()
                } else {
                    linearParams.width = (videoProportion * findViewById<CropImageView>(ViewIds.cropView).height).toInt()
                    linearParams.height = findViewById<CropImageView>(ViewIds.cropView).height
                }
                findViewById<CropImageView>(ViewIds.cropView).layoutParams = linearParams
                // A blank bitmap of the new size gives the crop view an image that matches the
                // video's area, so the crop window spans it.
                findViewById<CropImageView>(ViewIds.cropView)
                    .setImageBitmap(
                        Bitmap.createBitmap(linearParams.width, linearParams.height, Bitmap.Config.ARGB_8888)
                    )
            }
        }

        // Restarts from the start when playback ends and restarts the progress loop, so the video
        // loops.
        findViewById<VideoView>(ViewIds.videoView).setOnCompletionListener {
            findViewById<VideoView>(ViewIds.videoView).seekTo(0)
            findViewById<VideoView>(ViewIds.videoView).start()
            progressHandler.scheduleTick()
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setOnClickListener {
            // Pausing posts no tick. The next pending tick sees playback stopped, sets the play
            // icon and ends the loop.
            if (findViewById<VideoView>(ViewIds.videoView).isPlaying) {
                findViewById<VideoView>(ViewIds.videoView).pause()

            } else {
                findViewById<VideoView>(ViewIds.videoView).start()
                progressHandler.scheduleTick()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Goes through the play button so pausing takes the same path as a user tap.
        if (findViewById<VideoView>(ViewIds.videoView).isPlaying) {
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton).performClick()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Seeks to the last recorded position, so the paused frame is shown again after resuming.
        if (!findViewById<VideoView>(ViewIds.videoView).isPlaying) {
            findViewById<VideoView>(ViewIds.videoView).seekTo(currentPosition)
        }
    }

    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Each delayed tick calls scheduleTick again, which sends message 0 and keeps the loop
         * going.
         */
        private val tickRunnable = Runnable { scheduleTick() }

        fun scheduleTick() {
            // Clearing pending messages and callbacks first keeps a single tick chain. Without it,
            // repeated start calls would stack chains and speed up the updates.
            removeCallbacksAndMessages(null)
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (findViewById<VideoView>(ViewIds.videoView).isPlaying) {
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton)
                    .setImageResource(R.mipmap.ic_video_pause)

                currentPosition = findViewById<VideoView>(ViewIds.videoView).currentPosition
                findViewById<TextView>(ViewIds.tvTime).text = "${MediaUtils.formatTime(currentPosition.toLong())}/$durationText"
                // The loop goes on about every 50 ms only while the video is playing.
                postDelayed(tickRunnable, 50)
            } else {
                // With no repost in this branch, the loop stops until scheduleTick is called
                // again.
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton)
                    .setImageResource(R.mipmap.ic_video_play)
            }
        }
    }
}
