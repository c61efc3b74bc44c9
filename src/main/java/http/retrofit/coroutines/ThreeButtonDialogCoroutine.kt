/*
 * Shows a notice alert on the current activity, taking its title, message and button text from
 * string resources and passing threeButtonDialogCallback.
 */
package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.common.DialogUtils
import app.core.AppHolder

fun threeButtonDialogCoroutine() {
    DialogUtils.showAlert(
        AppHolder.currentActivity,
        AppHolder.application.getString(StringIds.notice_title),
        AppHolder.application.getString(StringIds.notice_message),
        AppHolder.application.getString(StringIds.notice_button),
        threeButtonDialogCallback,
        null
    )
}
