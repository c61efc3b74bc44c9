/*
 * Shows one photo from a URL extra full screen and finishes itself after a delay given in another
 * extra.
 */
package kr.pelvara.common.photo

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

/** Shows the photo at KEY_URL and closes itself KEY_TIMEOUT milliseconds later. */
class PhotoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = ImageView(this)
        setContentView(photo)
        Glide.with(this).load(intent.getStringExtra(KEY_URL)).into(photo)
        // Without KEY_TIMEOUT the delay is 0, so the screen closes almost as soon as it opens.
        photo.postDelayed({ finish() }, intent.getLongExtra(KEY_TIMEOUT, 0))
    }

    companion object {
        const val KEY_URL = "key.url"
        const val KEY_TIMEOUT = "key.timeout"
    }
}
