/*
 * Drives RoomActivity against the server object of the SignedIn rule and the DaoRepository message
 * store, starting it with a RoomDto in its intent. It covers paging stored messages into the
 * RoomAdapter and allowing or rejecting a room request. It also covers broadcasts filtered by room
 * id, sending text, enter-to-send and picked media, and the report, point transfer and exit menu
 * items. Finally it checks what destroying the activity leaves in ChatSession and the store. Each
 * test opens a room through open, and close destroys any activity left alive.
 */
package kr.pelvara.common.room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.SignedIn
import app.chat.presenter.R
import app.collect
import app.core.SessionStore
import app.dialog.ReportDialog
import app.dialog.PointTransferDialog
import app.idleUntil
import app.laidOut
import chat.ChatSession
import chatroom.RoomAdapter
import common.AppPrefs
import database.DaoRepository
import event.RoomUpdatedEvent
import java.io.File
import java.util.Date
import kr.pelvara.common.Gender
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.fcm.dto.NoticeFcmDto
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.widget.AttachView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class RoomActivityTest {
    @get:Rule
    val signedIn = SignedIn(100)
    private val server get() = signedIn.server
    /**
     * Created lazily so the user is added to the server of the current test's rule, which is ready
     * only once the test runs.
     */
    private val kim by lazy { server.addUser("kim", 0) }
    private lateinit var controller: ActivityController<RoomActivity>
    private val activity get() = controller.get()
    /**
     * Read afresh on each access, so it reflects the adapter's current items after more pages
     * load.
     */
    private val messages get() = (activity.findViewById<ListView>(R.id.list_view_messages).adapter as RoomAdapter).items
    private val input get() = activity.findViewById<EditText>(R.id.edit_text_message)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the room as RoomActivity is started: with its RoomDto. */
    private fun open(room: ApiStandIn.ChatRoom): RoomActivity {
        // The last flag is true when the signed-in user made the room. The other user is kim in
        // every test, whichever side made the room.
        val dto = RoomDto(room.id, kim.id, "kim", Gender.FEMALE, room.allow, room.masterId == signedIn.me.id)
        val start = Intent(RuntimeEnvironment.getApplication(), RoomActivity::class.java).putExtra(RoomActivity.KEY_ROOM_DTO, dto)
        // The controller is kept so that close can destroy the activity. Idling lets the first
        // page load before the caller asserts.
        controller = Robolectric.buildActivity(RoomActivity::class.java, start).setup()
        idle()
        return activity
    }

    private fun store(room: ApiStandIn.ChatRoom, text: String, fromOther: Boolean) =
        RoomMessage(null, room.id, text, Message.MessageType.OTHER_TEXT, null, fromOther, false, Date()).also { DaoRepository.insert(it) }

    private fun push(action: String, roomId: Long) = LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(action)
        .putExtra("fcmDto", Gson().fromJson("""{"roomId":$roomId,"countryCode":"KR","message":"$action $roomId"}""", NoticeFcmDto::class.java)))

    @After
    fun close() {
        // Skips tests that never opened a room or have already destroyed theirs.
        if (::controller.isInitialized && !activity.isDestroyed) controller.destroy()
    }

    @Test
    fun openingShowsTheRoomAndPagesItsStoredMessages() {
        val room = server.addRoom(signedIn.me, kim)
        // Every even-numbered message is stored as coming from the other user.
        repeat(250) { store(room, "m$it", it % 2 == 0) }
        open(room)
        assertEquals("kim", activity.title)
        assertEquals(room.id, ChatSession.roomId)
        assertEquals("kim", ChatSession.nickname)
        // The newest page fills the list from its top, which asks for the page before it.
        assertEquals((50 until 250).map { "m$it" }, messages.map { it.content })
        assertSame(messages[99], messages[100].previous)
        // The signed-in user made this room and it is not allowed yet, so input is disabled and
        // the waiting notice shows instead of the allow buttons.
        assertFalse(input.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_view_allow_notice).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_allow_request).visibility)

        val list = activity.findViewById<ListView>(R.id.list_view_messages)
        list.setSelection(0)
        laidOut(list)
        // Selecting the top row loads the oldest 50 as well. The link across the new page boundary
        // now joins messages 49 and 50.
        assertEquals((0 until 250).map { "m$it" }, messages.map { it.content })
        assertSame(messages[49], messages[50].previous)
    }

    @Test
    fun allowEnablesInputAndRejectClosesTheRoom() {
        // Here kim made the room, so the signed-in user is shown the allow and reject buttons.
        val room = server.addRoom(kim, signedIn.me)
        open(room)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_allow_request).visibility)
        val updates = collect(RoomUpdatedEvent::class.java)
        activity.findViewById<View>(R.id.button_allow).performClick()
        idleUntil { input.isEnabled }
        assertTrue(room.allow)
        assertEquals(1, updates.size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_allow_request).visibility)
        controller.destroy()

        val other = server.addRoom(kim, signedIn.me)
        open(other)
        activity.findViewById<View>(R.id.button_reject).performClick()
        idleUntil { activity.isFinishing }
        // Rejecting deletes the room on the server and finishes the screen. Allowing and rejecting
        // each post one RoomUpdatedEvent.
        assertNull(server.chatRooms[other.id])
        assertEquals(2, updates.size)
    }

    @Test
    fun allowAndNoticePushesForThisRoomOnly() {
        val room = server.addRoom(signedIn.me, kim)
        open(room)
        // A notice for another room id must never reach this room's list.
        push("NOTICE", room.id + 1)
        push("NOTICE", room.id)
        idleUntil { messages.any { it.content == "NOTICE ${room.id}" } }
        assertFalse(messages.any { it.content == "NOTICE ${room.id + 1}" })
        push("ROOM_ALLOW", room.id + 1)
        idle()
        // A ROOM_ALLOW for another room changes nothing visible, so the test idles, waits briefly
        // and idles again before checking that input stays disabled.
        Thread.sleep(100)
        idle()
        assertFalse(input.isEnabled)
        push("ROOM_ALLOW", room.id)
        idleUntil { input.isEnabled }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_allow_notice).visibility)
    }

    @Test
    fun sendsToTheRoomWithNoRandomChatByButtonEnterOrAttachAndTellsWhatIsTyped() {
        val room = server.addRoom(signedIn.me, kim, allow = true)
        open(room)
        input.setText("a")
        // Only the latest text is reported as typing, so "a" never reaches the server's typings.
        input.setText("hello")
        idleUntil { room.typings.isNotEmpty() }
        assertEquals(listOf("hello"), room.typings)
        activity.findViewById<View>(R.id.button_send).performClick()
        assertEquals("", input.text.toString())
        idleUntil { room.messages.size == 1 }

        // With send.by.enter on, both an Enter key press and a typed newline send the text, and
        // the newline itself is not part of the sent message.
        AppPrefs.putBoolean("send.by.enter", true)
        input.setText("hi")
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idleUntil { room.messages.size == 2 }
        input.setText("there\n")
        idleUntil { room.messages.size == 3 }
        assertEquals(listOf("hello", "hi", "there"), room.messages.map { it.text })

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.findViewById<AttachView>(R.id.attach_view).setMinScreenHeight(1000)
        activity.findViewById<View>(R.id.layout_gallery).performClick()
        // The picked GIF is backed by a real file in the cache directory, and it reaches the room
        // as an IMAGE message.
        val gif = MediaEntity(uri = Uri.fromFile(File(activity.cacheDir, "a.gif").apply { writeText("gif") }), type = MediaEntity.Type.IMAGE)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(MediaPickActivity.SELECTED_MEDIA_KEY, gif))
        idleUntil { room.messages.size == 4 }
        assertEquals("IMAGE", room.messages.last().kind)
        // None of these sends went to chatPosts.
        assertTrue(server.chatPosts.isEmpty())
    }

    @Test
    fun menuReportsTheRoomsUserLeavesTheRoomAndSendsPoints() {
        val room = server.addRoom(signedIn.me, kim, allow = true)
        // The session values and the server chat are set before opening, so the test can check
        // that leaving the room keeps them.
        AppPrefs.putString("session.id", "s1")
        AppPrefs.putString("session.token", "t1")
        AppPrefs.putLong("session.partner.id", 99)
        server.chats["s1"] = ApiStandIn.Chat("s1", "t1", listOf(99, signedIn.me.id))
        open(room)
        shadowOf(activity).clickMenuItem(R.id.action_report)
        idle()
        // While no message from kim is stored, report opens no dialog. After one is stored and the
        // room reopens, the dialog reports kim.
        assertNull(activity.supportFragmentManager.findFragmentByTag("reportDialog"))
        store(room, "hello", true)
        controller.destroy()
        open(room)
        shadowOf(activity).clickMenuItem(R.id.action_report)
        idle()
        assertEquals(kim.id, (activity.supportFragmentManager.findFragmentByTag("reportDialog") as ReportDialog).getReportId())

        shadowOf(activity).clickMenuItem(R.id.action_point_transfer)
        idle()
        assertEquals(kim.id, (activity.supportFragmentManager.findFragmentByTag("PointTransferDialog") as PointTransferDialog).userId)

        shadowOf(activity).clickMenuItem(R.id.action_exit)
        // Exit does not finish the screen at once. It closes only after the room has been deleted
        // on the server.
        assertFalse(activity.isFinishing)
        idleUntil { activity.isFinishing }
        assertNull(server.chatRooms[room.id])
        // Leaving the room keeps the stored session id and the server's chat for it.
        assertEquals("s1", SessionStore.getSessionId())
        assertTrue(server.chats.containsKey("s1"))
    }

    @Test
    fun leavingMarksTheOthersLastMessageReadAndClearsTheSession() {
        val room = server.addRoom(signedIn.me, kim, allow = true)
        store(room, "mine", false)
        open(room)
        controller.destroy()
        // When the last message is the user's own, destroying leaves it unread and clears
        // ChatSession. When kim's message is last, destroying marks it read.
        assertFalse(DaoRepository.findLastMessage(room.id)!!.read)
        assertNull(ChatSession.roomId)

        store(room, "theirs", true)
        open(room)
        controller.destroy()
        assertTrue(DaoRepository.findLastMessage(room.id)!!.read)
        assertNull(ChatSession.nickname)
    }

    @Test
    fun firstOpenShowsAndEachResumeStoresTheServersNewMessages() {
        val room = server.addRoom(signedIn.me, kim, allow = true)
        room.messages += ApiStandIn.RoomMessage(kim.id, "FACETALK-x", "FACE_TALK")
        room.messages += ApiStandIn.RoomMessage(kim.id, "while away")
        open(room)
        // The face-talk message shows with no content but keeps its room name, followed by the
        // text. The last stored message is that text, marked as from the other user.
        idleUntil { messages.map { it.content } == listOf(null, "while away") }
        assertEquals("FACETALK-x", messages[0].roomName)
        val stored = DaoRepository.findLastMessage(room.id)!!
        assertEquals("while away", stored.text)
        assertTrue(stored.otherMessage)
        // Resuming fetches nothing new, so the store and the list each still hold two messages.
        controller.pause().resume()
        Thread.sleep(100)
        idle()
        assertEquals(2, DaoRepository.findMessages(room.id, null, 10).data.size)
        assertEquals(2, messages.size)
    }
}
