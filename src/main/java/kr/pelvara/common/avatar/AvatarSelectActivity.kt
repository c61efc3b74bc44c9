package kr.pelvara.common.avatar

import android.os.Bundle
import app.chat.presenter.ActivityContext
import app.chat.presenter.R

/** Opens with its title; the screen's own feature is not part of this app yet. */
class AvatarSelectActivity : ActivityContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.avatar_title)
    }
}
