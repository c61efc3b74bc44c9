package kr.pelvara.common.payment

import android.os.Bundle
import app.chat.presenter.ActivityContext
import app.chat.presenter.R

/** Opens with its title; the screen's own feature is not part of this app yet. */
class PaymentActivity : ActivityContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.payment_title)
    }
}
