package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until condition holds: the stand-in answers on its own threads. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
        Thread.sleep(10)
    }
}
