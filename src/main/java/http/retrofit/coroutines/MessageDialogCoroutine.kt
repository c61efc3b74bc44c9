package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.common.DialogUtils
import id.AppHolder

fun messageDialogCoroutine() {
    // Always shows the generic server error text; only a message is passed.
    DialogUtils.showAlert(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.server_error))
}
