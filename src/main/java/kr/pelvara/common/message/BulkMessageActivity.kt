package kr.pelvara.common.message

import android.os.Bundle
import app.chat.presenter.ActivityContext
import app.chat.presenter.StringIds

/** The bulk message screen: it opens with its title; nothing in the app sends from it yet. */
class BulkMessageActivity : ActivityContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringIds.bulkMessageTitle)
    }
}
