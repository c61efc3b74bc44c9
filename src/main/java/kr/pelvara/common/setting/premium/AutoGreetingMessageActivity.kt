package kr.pelvara.common.setting.premium

import android.os.Bundle
import app.chat.presenter.ActivityContext
import app.chat.presenter.R

/** Opens with its title; the screen's own feature is not part of this app yet. */
class AutoGreetingMessageActivity : ActivityContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.auto_greeting_title)
    }
}
