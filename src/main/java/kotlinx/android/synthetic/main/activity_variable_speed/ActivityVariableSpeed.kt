// Stands in for the Kotlin Android Extensions view accessors of activity_variable_speed.
package kotlinx.android.synthetic.main.activity_variable_speed

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.video.zhizuo.ruanjian.R
import com.video.zhizuo.ruanjian.view.WheelView

/**
 * Each of these properties looks its view up again with findViewById on every access; none caches
 * it.
 */
val Activity.backButton: QMUIAlphaImageButton
    get() = findViewById(R.id.backButton)

val Activity.saveButton: QMUIAlphaImageButton
    get() = findViewById(R.id.saveButton)

val Activity.wheel_view_speed: WheelView
    get() = findViewById(R.id.wheel_view_speed)

/**
 * Property names and ids differ here: video_view reads R.id.videoView and tv_time reads
 * R.id.tvTime.
 */
val Activity.video_view: VideoView
    get() = findViewById(R.id.videoView)

val Activity.tv_time: TextView
    get() = findViewById(R.id.tvTime)

val Activity.playButton: QMUIAlphaImageButton
    get() = findViewById(R.id.playButton)

val Activity.adContainer: FrameLayout
    get() = findViewById(R.id.adContainer)
