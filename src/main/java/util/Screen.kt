package util

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import common.launchWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kr.pelvara.common.utils.createLoadingDialog

/** The screen's full height in pixels. */
fun getScreenHeight(activity: Activity): Int =
    DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }.heightPixels

fun getStatusBarHeight(activity: Activity): Int = systemDimension(activity, "status_bar_height")

fun getNavigationBarHeight(activity: Activity): Int = systemDimension(activity, "navigation_bar_height")

/** The action bar's height; 0 without one. */
fun getActionBarHeight(activity: AppCompatActivity): Int = activity.supportActionBar?.height ?: 0

private fun systemDimension(context: Context, name: String): Int =
    context.resources.getIdentifier(name, "dimen", "android").let { if (it == 0) 0 else context.resources.getDimensionPixelSize(it) }

/** The picture's width and height in pixels, read from the file at path. */
fun imageSize(path: String): Pair<Int, Int> =
    BitmapFactory.Options().also { it.inJustDecodeBounds = true; BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }

/** Like launchWithContext, with a loading dialog shown until block ends. */
fun CoroutineScope.launchWithProgress(context: Context, block: suspend CoroutineScope.() -> Unit): Job {
    val dialog = createLoadingDialog(context)
    return launchWithContext(context) {
        try {
            block()
        } finally {
            dialog.dismiss()
        }
    }
}
