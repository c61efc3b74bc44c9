package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.core.AppHolder
import kr.pelvara.common.utils.showNotEnoughPointDialog
import kr.pelvara.common.utils.showToast

/**
 * Reports insufficient points as a dialog if an activity is in front, otherwise as a toast.
 */
fun contextToastCoroutine() {
    val context = AppHolder.currentActivity
    // Without a foreground activity only a toast can be shown
    if (context == null) {
        showToast(AppHolder.application, StringIds.not_enough_point)
    } else showNotEnoughPointDialog(context)
}
