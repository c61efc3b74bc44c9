/*
 * Drives the friend screens against the server object of the SignedIn rule. It covers searching
 * users by nickname with the quota and highlighting, adding a chat room through RoomUtils
 * including the prompt from three rooms on, and listing and re-reporting users. Screens are built
 * with Robolectric and polled with idleUntil because they fill in only after later looper work.
 * Rows are looked up only after laidOut has laid their list out.
 */
package kr.pelvara.common.friend

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.SignedIn
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.collect
import app.common.RoomUtils
import app.friend.SendMailDialog
import app.idleUntil
import app.laidOut
import event.FriendAddedEvent
import kr.pelvara.common.message.BulkMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.ApiStandIn
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UserScreensTest {
    /**
     * The rule signs a user in before each test, and both server and me come from it.
     */
    @get:Rule
    val standIn = SignedIn(5)
    private val server = standIn.server

    /** Picks the row of the action menu (or list dialog) shown last. */
    private fun pickInLatestMenu(position: Int) {
        // Works only while the newest dialog is an AlertDialog with a list. The position is also
        // passed as the item id.
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        menu.listView.performItemClick(null, position, position.toLong())
    }

    @Test
    fun findUsersSearchesHighlightsShowsQuotaAndOpensMail() {
        val kimchi = server.addUser("kimchi", 0)
        server.addUser("Kimbap", 0)
        server.addUser("park", 0)
        val activity = Robolectric.buildActivity(FindOtherUserActivity::class.java).setup().get()
        val quota = activity.findViewById<TextView>(ViewIds.searchPropertyText)
        // The quota text is read only after its layout has become visible.
        idleUntil { activity.findViewById<View>(ViewIds.searchPropertyLayout).visibility == View.VISIBLE }
        assertEquals(activity.getString(StringIds.searchPropertyFormat, 24, 3, 3, 10, 5), quota.text.toString())

        val field = activity.findViewById<EditText>(ViewIds.editTextNickname)
        // A blank query is submitted first and must not count as a search, since the server
        // records only one search below.
        field.setText(" ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The field drops the spaces as they are typed, so "k i m" is stored as "kim".
        field.setText("k i m")
        assertEquals("kim", field.text.toString())
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = activity.findViewById<RecyclerView>(ViewIds.otherUserList)
        idleUntil { list.adapter != null }
        assertEquals(1, server.searches.getValue(standIn.me.id).size)

        laidOut(list)
        // kimchi and Kimbap both contain kim when case is ignored and park does not, so there are
        // two rows. Their order is not fixed, which is why either name is accepted.
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val nickname = row.findViewById<TextView>(ViewIds.nicknameText)
        val name = nickname.text.toString()
        assertTrue(name == "kimchi" || name == "Kimbap")
        // Collects the red runs of the nickname in lowercase, so Kimbap's capital K still matches.
        // The assertion expects two runs, ki and im.
        val red = (nickname.text as Spanned).let { text ->
            text.getSpans(0, text.length, ForegroundColorSpan::class.java).filter { it.foregroundColor == Color.RED }
                .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().lowercase() } }
        assertEquals(listOf("ki", "im"), red)
        // The country shows as the display name of KR in the default locale, and a user added just
        // now shows as zero minutes ago.
        assertEquals(Locale("", "KR").displayCountry, row.findViewById<TextView>(ViewIds.countryText).text.toString())
        assertEquals(activity.getString(StringIds.minutesAgo, 0), row.findViewById<TextView>(ViewIds.signedAtText).text.toString())

        // Clicks the kimchi row at whichever position it landed. The first item of the row menu
        // then opens the mail dialog for that user.
        list.findViewHolderForAdapterPosition(if (name == "kimchi") 0 else 1)!!.itemView.performClick()
        pickInLatestMenu(0)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SendMailDialog") != null }
        val mail = activity.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog
        assertEquals(kimchi.id, mail.userId)
        assertEquals(5, mail.user!!.point)

        activity.findViewById<View>(ViewIds.bulkMessageButton).performClick()
        assertEquals(BulkMessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumUsersSeeNoQuota() {
        // An ACTIVE subscription ending one day (86,400,000 ms) from now hides the quota text,
        // while the quota layout itself still becomes visible.
        standIn.me.subscription = ApiStandIn.Subscription("ACTIVE", System.currentTimeMillis() + 86_400_000)
        val activity = Robolectric.buildActivity(FindOtherUserActivity::class.java).setup().get()
        idleUntil { activity.findViewById<View>(ViewIds.searchPropertyLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.searchPropertyText).visibility)
    }

    @Test
    fun addRoomNeedsAUserAddsUnderThreeRoomsAndAsksFromThree() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = collect(FriendAddedEvent::class.java)
        // A null user id only toasts user_not_found. No room is made, because the server later
        // holds only the friend's room.
        RoomUtils.addRoom(activity, null)
        assertEquals(activity.getString(StringIds.user_not_found), ShadowToast.getTextOfLatestToast())

        val friend = server.addUser("friend", 0)
        RoomUtils.addRoom(activity, friend.id)
        idleUntil { events.isNotEmpty() }
        // With no rooms yet, the first add creates the room straight away without a prompt.
        assertEquals(listOf(friend.id), server.chatRooms.values.map { it.otherId })
        assertEquals(listOf(FriendAddedEvent(1)), events)
        assertEquals(activity.getString(StringIds.friend_added), ShadowToast.getTextOfLatestToast())

        // Two more rooms bring the total to three, and from there adding asks first with the
        // room_limit_message dialog.
        repeat(2) { server.addRoom(standIn.me, server.addUser("other$it", 0)) }
        val another = server.addUser("another", 0)
        RoomUtils.addRoom(activity, another.id)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(StringIds.room_limit_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the prompt goes on to create the room and posts a second FriendAddedEvent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { events.size == 2 }
        assertEquals(FriendAddedEvent(4), events[1])
        assertTrue(server.chatRooms.values.any { it.masterId == standIn.me.id && it.otherId == another.id })
    }

    @Test
    fun reportedUsersListAndReportFromTheRowMenuReloads() {
        val first = server.addUser("first", 0)
        val second = server.addUser("second", 0)
        server.reports.add(ApiStandIn.Report(standIn.me.id, first.id, null, null))
        val activity = Robolectric.buildActivity(ReportedUserActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.reportedUserList)
        idleUntil { list.adapter?.itemCount == 1 }

        // The second report is added on the server after the list has loaded, so it appears only
        // when reporting from the row reloads the list.
        server.reports.add(ApiStandIn.Report(standIn.me.id, second.id, null, null))
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        pickInLatestMenu(0)
        idleUntil { list.adapter?.itemCount == 2 }
        // The first row's menu reports first again, so the server ends up with first, second,
        // first.
        assertEquals(listOf(first.id, second.id, first.id), server.reports.map { it.userId })
    }
}
