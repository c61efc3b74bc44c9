package kr.pelvara.common.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.common.KeyboardUtils

fun getColorCompat(context: Context, @ColorRes resId: Int): Int = ContextCompat.getColor(context, resId)

/** Hides the keyboard of the focused view when context is an activity (KeyboardUtils does the work). */
fun hideKeyboard(context: Context) {
    (context as? Activity)?.currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
}

/** Shows a spinner that only dismiss() closes, and returns it. */
fun createLoadingDialog(context: Context): Dialog = Dialog(context).apply {
    setContentView(ProgressBar(context))
    setCancelable(false)
    show()
}
