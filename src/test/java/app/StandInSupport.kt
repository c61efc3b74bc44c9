package app

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import bus.RxBus
import common.AppPrefs
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.ApiStandIn

/** The API stand-in, started with the app pointed at it and signed in as "me"; stopped after the test. */
class SignedIn(point: Int) : ExternalResource() {
    val server = ApiStandIn()
    val me: ApiStandIn.User

    init {
        AppPrefs.putString("api.base.url", server.start())
        me = server.addUser("me", point)
        server.signedInUserId = me.id
    }

    override fun after() = server.stop()
}

/** Runs the main looper until condition holds: answers from the stand-in arrive on other threads. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun show(activity: FragmentActivity, dialog: DialogFragment) {
    activity.supportFragmentManager.beginTransaction().add(dialog, "dialog").commit()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lays a list out so that its rows exist. */
fun <T : View> laidOut(view: T): T {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
    return view
}

/** Collects the events of type posted on the bus. */
fun <T : Any> collect(type: Class<T>): MutableList<T> =
    mutableListOf<T>().also { list -> RxBus.getInstance().toObservable(type).subscribe { list.add(it) } }
