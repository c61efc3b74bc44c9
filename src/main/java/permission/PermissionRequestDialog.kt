/*
 * Builds a confirm-or-cancel alert that names the permissions, and only confirm runs listener. Set
 * both fields before the dialog is shown, because they are read when it is created.
 */
package permission

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.chat.presenter.StringIds

/** Explains why the permissions are needed; confirm hands over to listener, which asks for them. */
class PermissionRequestDialog : DialogFragment() {
    var listener: () -> Unit = {}
    var permissions: List<String> = emptyList()

    /**
     * Each permission is listed by its text after the last dot, so android.permission.CAMERA shows
     * as CAMERA.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(StringIds.permission_request_title)
            .setMessage(getString(StringIds.permission_request_message, permissions.joinToString { it.substringAfterLast('.') }))
            .setPositiveButton(StringIds.confirm) { _, _ -> listener() }
            .setNegativeButton(StringIds.cancel, null)
            .create()
}
