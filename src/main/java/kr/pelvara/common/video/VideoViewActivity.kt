/*
 * Plays one video from a URL extra, sized to the screen's width and the video's own ratio, and
 * starts it at once.
 */
package kr.pelvara.common.video

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/** Plays the video at KEY_URL, as wide as the screen in the KEY_WIDTH by KEY_HEIGHT ratio. */
class VideoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val width = resources.displayMetrics.widthPixels
        val videoWidth = intent.getIntExtra(KEY_WIDTH, 0)
        // With a 1080 pixel wide screen and a 1920 by 1080 video, height is 1080 * 1080 / 1920 =
        // 607 (integer division). Without KEY_WIDTH the width is 0, so no division is done and the
        // view wraps its content instead.
        val height = if (videoWidth > 0) width * intent.getIntExtra(KEY_HEIGHT, 0) / videoWidth else FrameLayout.LayoutParams.WRAP_CONTENT
        val video = VideoView(this)
        // The frame centers the video, so a view shorter than the screen leaves even bars above
        // and below.
        setContentView(FrameLayout(this).apply { addView(video, FrameLayout.LayoutParams(width, height, Gravity.CENTER)) })
        video.setVideoURI(Uri.parse(intent.getStringExtra(KEY_URL)))
        video.start()
    }

    companion object {
        const val KEY_URL = "key.url"
        const val KEY_WIDTH = "key.width"
        const val KEY_HEIGHT = "key.height"
    }
}
