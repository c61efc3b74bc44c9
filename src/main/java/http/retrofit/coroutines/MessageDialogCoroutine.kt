/*
 * Shows the generic server error string in an untitled alert on the current activity.
 */
package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.common.DialogUtils
import app.core.AppHolder

fun messageDialogCoroutine() {
    DialogUtils.showAlert(AppHolder.currentActivity, null, AppHolder.application.getString(StringIds.server_error), null, null, null)
}
