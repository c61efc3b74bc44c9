/*
 * Parses a server error JSON body into an ErrorDto with RetrofitManager's adapter and shows its
 * message in an untitled alert.
 */
package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.common.DialogUtils
import app.core.AppHolder
import kr.pelvara.common.http.ErrorDto

fun errorMessageCoroutine(errorMessageJson: String) {
    val errorDto = try {
        RetrofitManager.apiAdapter().fromJson(errorMessageJson, ErrorDto::class.java)
    } catch (e: Exception) {
        // Any parse failure falls back to the generic server error string.
        ErrorDto(AppHolder.application.getString(StringIds.server_error))
    }
    DialogUtils.showAlert(AppHolder.currentActivity, null, errorDto.message, null, null, null)
}
