/*
 * Shows an alert on the current activity with the alert title and message strings, passing
 * alertDialogCallback.
 */
package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.common.DialogUtils
import app.core.AppHolder

fun alertDialogCoroutine() {
    DialogUtils.showAlert(AppHolder.currentActivity, AppHolder.application.getString(StringIds.alert_title), AppHolder.application.getString(StringIds.alert_message), null, alertDialogCallback, null)
}
