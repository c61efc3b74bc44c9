package app.common

import androidx.fragment.app.FragmentActivity

/** Shows an alert over this activity, or a toast when there is none. */
fun FragmentActivity?.showAlertDialog(title: String? = null, message: String?) {
    DialogUtils.showAlert(this, title, message, null, null, null)
}
