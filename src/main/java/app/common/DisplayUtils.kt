/*
 * Scales dp by the system display density: 2 dp at density 3 gives 6 px.
 */
package app.common

import android.content.res.Resources

object DisplayUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
