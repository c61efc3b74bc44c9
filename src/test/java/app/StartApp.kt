package app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kr.pelvara.common.ChattingActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start in its host (README, "Start"): the API stand-in on loopback, then Robolectric
 * creates the application and launches the launcher, and the first screen's texts are printed.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val signedIn = SignedIn(100)

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val launcher = application.packageManager.getLaunchIntentForPackage(application.packageName)
        val activity = Robolectric.buildActivity(ChattingActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("${activity.javaClass.simpleName}: ${activity.title}")
        print(activity.window.decorView)
    }

    /** Each shown text, a field's hint when it is empty. */
    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) (view.text.ifEmpty { view.hint ?: "" }).let { if (it.isNotEmpty()) println("  [$it]") }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
