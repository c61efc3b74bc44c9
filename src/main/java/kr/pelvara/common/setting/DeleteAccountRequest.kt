/*
 * Asks the server to delete the account and, when the response has a body, shows a toast and calls
 * finishAffinity to close the settings screen and the activities beneath it.
 */
package kr.pelvara.common.setting

import androidx.core.app.ActivityCompat
import app.chat.presenter.StringIds
import app.common.ApiClient
import kr.pelvara.common.utils.showToast

class DeleteAccountRequest(
    private val activity: SettingActivity
) {

    suspend fun execute() {
        val api = ApiClient.apiService
        val result = api.deleteAccount()

        // A null body counts as failure and returns with no message.
        if (result.body() != null) {
            showToast(activity, StringIds.accountDeleted)
            ActivityCompat.finishAffinity(activity)
        }
    }
}
