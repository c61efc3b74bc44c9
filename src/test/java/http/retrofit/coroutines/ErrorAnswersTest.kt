/*
 * Checks how ApiClient turns failures into responses. A refused connection gives a response with
 * code 0, no body and a network alert. Each error the server can send (no signed-in user, too few
 * points, unknown user, maintenance) gives a null body and its own dialog text. The base URL is
 * read from AppPrefs, and shownMessage() idles the main looper before reading the latest
 * AlertDialog's message.
 */
package http.retrofit.coroutines

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.chat.presenter.StringIds
import app.common.ApiClient
import common.AppPrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ApiStandIn
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ErrorAnswersTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val server = ApiStandIn()

    @After
    fun stop() = server.stop()

    /** The message of the dialog shown last, once the main thread has run what was posted to it. */
    private fun shownMessage(): String {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun networkFailureGivesSyntheticAnswerAndAlert() {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the request is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        AppPrefs.putString("api.base.url", "http://127.0.0.1:$closedPort/")
        val response = runBlocking { ApiClient.apiService.getUserInfo() }
        assertEquals(0, response.code())
        assertNull(response.body())
        assertEquals(activity.getString(StringIds.network_unavailable), shownMessage())
    }

    @Test
    fun eachKindOfErrorAnswerShowsItsDialog() {
        AppPrefs.putString("api.base.url", server.start())
        val api = ApiClient.apiService
        val me = server.addUser("me", 30)
        val friend = server.addUser("friend", 0)

        // No user is signed in on the server yet, so the call fails with the generic alert;
        // setting signedInUserId lets the next calls succeed.
        assertNull(runBlocking { api.getUserInfo() }.body())
        assertEquals(activity.getString(StringIds.alert_message), shownMessage())

        server.signedInUserId = me.id
        assertEquals(30, runBlocking { api.getUserInfo() }.body()!!.point)
        // Transferring 10 of 30 leaves 20 and gives the friend 10; the next request for 50 exceeds
        // the 20 left.
        assertEquals(20, runBlocking { api.transferPoint(friend.id, 10) }.body()!!.point)
        assertEquals(10, friend.point)

        assertNull(runBlocking { api.transferPoint(friend.id, 50) }.body())
        assertEquals(activity.getString(StringIds.not_enough_point), shownMessage())

        assertNull(runBlocking { api.transferPoint(999, 1) }.body())
        // For an unknown user, the dialog shows the server's own text, user not found, not a
        // string resource.
        assertEquals("user not found", shownMessage())

        server.maintenance = true
        assertNull(runBlocking { api.getUserInfo() }.body())
        assertEquals(activity.getString(StringIds.notice_message), shownMessage())
    }
}
