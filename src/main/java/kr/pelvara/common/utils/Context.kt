/*
 * Small helpers for screens: toasts from text or a string resource, an alert when points run
 * short, finishing an activity, and the app's version.
 */
package kr.pelvara.common.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import app.chat.presenter.StringIds
import app.common.DialogUtils

fun showToast(context: Context, text: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, text, duration).show()
}

/**
 * The resource is resolved to text first, then shown by the text overload.
 */
fun showToast(context: Context, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    showToast(context, context.getString(resId), duration)
}

fun showNotEnoughPointDialog(activity: FragmentActivity) {
    // Only the message is given; title and the remaining arguments stay null.
    DialogUtils.showAlert(activity, null, activity.getString(StringIds.not_enough_point), null, null, null)
}

fun closeActivity(activity: Activity) = activity.finish()

/** The versionName the manifest gives. */
fun getAppVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
