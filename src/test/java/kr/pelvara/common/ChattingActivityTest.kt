/*
 * Launches ChattingActivity through the app's launcher intent, using the server and signed-in user
 * held by SignedIn(100). It drives the activity with FCM-style local broadcasts, menu items,
 * attach-panel actions and activity results. launch() records each controller so close() can
 * destroy them all and clear ChatSession.roomId. connect() seeds chat s1 with a partner before
 * sending its CONNECT push. push(), confirm() and attach() idle the main looper so posted work
 * lands before assertions. Checks read the message adapter, the status text, the latest toast or
 * dialog, and what the server received.
 */
package kr.pelvara.common

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.SignedIn
import app.chat.presenter.R
import app.collect
import app.common.MediaFileCache
import app.core.AppHolder
import app.core.SessionStore
import app.dialog.GenderSelectDialog
import app.dialog.NicknameChangeDialog
import app.idleUntil
import audio.AudioRecordDialog
import chat.ChatSession
import chatroom.RoomAdapter
import com.canhub.cropper.CropImageActivity
import com.google.gson.Gson
import common.AppPrefs
import event.RoomAllowEvent
import java.io.File
import java.io.FileOutputStream
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.TextMessageFcmDto
import kr.pelvara.common.friend.FindOtherUserActivity
import kr.pelvara.common.message.MailBoxActivity
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.room.RoomActivity
import kr.pelvara.common.room.RoomDto
import kr.pelvara.common.setting.FaqActivity
import kr.pelvara.common.setting.SettingActivity
import kr.pelvara.common.widget.AttachView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import phoneauth.PhoneVerifyDialog
import standin.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class ChattingActivityTest {
    @get:Rule
    val signedIn = SignedIn(100)
    /**
     * Read through a getter each time rather than captured when the test object is built.
     */
    private val server get() = signedIn.server
    private lateinit var activity: ChattingActivity
    /**
     * Every launched controller is kept, so close() destroys all of them, including the first when
     * a test launches twice.
     */
    private val controllers = mutableListOf<ActivityController<ChattingActivity>>()
    /**
     * These getters look up views on whichever activity launch() set last, each time they are
     * read.
     */
    private val messages get() = (activity.findViewById<ListView>(R.id.list_view_messages).adapter as RoomAdapter).items
    private val status get() = activity.findViewById<TextView>(R.id.text_view_status).text.toString()

    private fun launch(): ChattingActivity {
        val application = RuntimeEnvironment.getApplication()
        // Starting from the launcher intent checks that ChattingActivity is the screen the app
        // opens with.
        val start = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        controllers += Robolectric.buildActivity(ChattingActivity::class.java, start).setup()
        activity = controllers.last().get()
        return activity
    }

    /** A screen left open would take the next test's pushes. */
    @After
    fun close() {
        controllers.forEach { it.destroy() }
        // roomId is reset as well, because a room left set by one test would change which message
        // pushes the next test's list shows.
        ChatSession.roomId = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun push(type: String, json: String) {
        // The type name selects the DTO class from FcmType. An unknown name falls back to
        // TextMessageFcmDto, so the UNKNOWN push still carries a parsed body.
        val dto = Gson().fromJson(json, FcmType.values().firstOrNull { it.name == type }?.dtoClass ?: TextMessageFcmDto::class.java)
        // Sent as a local broadcast whose action is the type name, with the DTO in the fcmDto
        // extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(type).putExtra("fcmDto", dto))
        idle()
    }

    /** A chat the stand-in holds with a partner, announced by its CONNECT push (with token as the push gives it). */
    private fun connect(token: String = "t1"): ApiStandIn.User {
        val partner = server.addUser("kim", 0)
        // The chat always holds token t1 while the push carries the given token, so
        // connect("wrong") announces a chat whose disconnect the server will reject.
        server.chats["s1"] = ApiStandIn.Chat("s1", "t1", listOf(partner.id, signedIn.me.id))
        server.openSessions += "s1"
        push("CONNECT", """{"sessionId":"s1","sessionToken":"$token","partnerId":${partner.id},"notice":"Be kind"}""")
        return partner
    }

    /** Taps the latest dialog's positive button. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun alertText(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    /** Taps an attach panel action with every permission granted; returns what it started for a result. */
    private fun attach(item: Int): Intent? {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        activity.findViewById<AttachView>(R.id.attach_view).setMinScreenHeight(1000)
        activity.findViewById<View>(item).performClick()
        idle()
        // Only peeks, leaving the started intent queued; pick() consumes it afterwards so later
        // checks see only newer starts.
        return shadowOf(activity).peekNextStartedActivityForResult()?.intent
    }

    /** Picks media in the gallery the attach panel opens. */
    private fun pick(media: MediaEntity) {
        val started = attach(R.id.layout_gallery)!!
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(MediaPickActivity.SELECTED_MEDIA_KEY, media))
        // Drains the gallery request already answered, so the next attach or start lookup does not
        // return it.
        shadowOf(activity).nextStartedActivityForResult
    }

    /** The texts a row of the list shows. */
    private fun shown(position: Int, view: View = activity.findViewById<ListView>(R.id.list_view_messages).let { it.adapter.getView(position, null, it) }): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(position, view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A zero-filled file of the given size in the cache folder, used where only its length matters
     * to size checks.
     */
    private fun file(name: String, bytes: Int) = File(activity.cacheDir, name).apply { writeBytes(ByteArray(bytes)) }

    @Test
    fun launcherStartsTheRandomChatWithNoPartner() {
        launch()
        // Launching makes this activity AppHolder's current one. With no partner the status reads
        // Not connected, rechat is offered and the input is disabled.
        assertSame(activity, AppHolder.currentActivity)
        assertEquals("Not connected", status)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_rechat).visibility)
        assertFalse(activity.findViewById<EditText>(R.id.edit_text_message).isEnabled)
    }

    @Test
    fun rechatAsksForGendersAndWaitsOnlyWithAPushToken() {
        launch()
        // Without a push token, rechat does nothing, and no gender dialog is added.
        val token = AppPrefs.getString("fcm.token", null)!!
        AppPrefs.remove("fcm.token")
        activity.findViewById<View>(R.id.button_rechat).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog"))

        AppPrefs.putString("fcm.token", token)
        // A file beside the temp image shows that rechat empties the media cache folder before
        // asking for genders.
        val cached = File(MediaFileCache.getTempImage().parentFile, "old.jpg")
        cached.parentFile!!.mkdirs()
        cached.writeText("old")
        activity.findViewById<View>(R.id.button_rechat).performClick()
        idle()
        assertFalse(cached.exists())
        val dialog = activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog") as GenderSelectDialog
        // Calls the listener as a pick would; the server then records one waiting entry that
        // targets FEMALE.
        dialog.selectionListener(Gender.MALE, Gender.FEMALE, dialog)
        idleUntil { status == "Looking for a partner…" }
        assertEquals("FEMALE", server.waiting.single().targetGender)

        // Once the server has no signed-in user, the waiting request fails and the status falls
        // back to Not connected.
        server.signedInUserId = null
        activity.findViewById<View>(R.id.button_rechat).performClick()
        idle()
        val again = activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog") as GenderSelectDialog
        again.selectionListener(Gender.MALE, Gender.UNKNOWN, again)
        idleUntil { status == "Not connected" }
    }

    @Test
    fun failedAttestationIsRetriedNextTime() {
        launch()
        // With this package installed, rechat sets attest.verified right away; when the check then
        // fails, the flag is reset, so the next rechat tries again.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        activity.findViewById<View>(R.id.button_rechat).performClick()
        assertTrue(AppPrefs.getBoolean("attest.verified", false))
        idleUntil { !AppPrefs.getBoolean("attest.verified", true) }
    }

    @Test
    fun connectPushStartsTheChatAndDisconnectPushEndsIt() {
        launch()
        connect()
        assertEquals("Chatting", status)
        // CONNECT adds the fixed connect message and the push's notice, stores the session id and
        // enables the input.
        assertEquals(listOf(activity.getString(R.string.connect_message), "Be kind"), messages.map { it.content })
        assertEquals("s1", SessionStore.getSessionId())
        assertTrue(activity.findViewById<EditText>(R.id.edit_text_message).isEnabled)

        // With room 5 open in ChatSession, a message tagged roomId 5 stays out of this list, while
        // an untagged one is shown.
        ChatSession.roomId = 5
        push("MESSAGE", """{"message":"hi"}""")
        push("MESSAGE", """{"message":"other room","roomId":5}""")
        assertEquals("hi", messages.last().content)
        // shown() builds the row views, so these checks prove the adapter renders the text and
        // does not just hold it.
        assertEquals(activity.getString(R.string.connect_message), shown(0).first())
        assertEquals("hi", shown(messages.lastIndex).first())

        push("DISCONNECT", "{}")
        val (line, incoming) = messages.takeLast(2)
        assertEquals(MessageType.DISCONNECT, line.type)
        // The DISCONNECT row is dated exactly 1 ms before the row after it: if that row is at
        // 1001, the line is at 1000.
        assertEquals(incoming.date!!.time - 1, line.date!!.time)
        assertEquals("Not connected", status)
        assertNull(SessionStore.getSessionId())
        val count = messages.size
        // A second DISCONNECT, with no session left, adds nothing.
        push("DISCONNECT", "{}")
        assertEquals(count, messages.size)
    }

    @Test
    fun typingNoticeRoomAllowTalkAndUnknownPushes() {
        launch()
        push("TYPING", """{"message":"typing…"}""")
        val typing = activity.findViewById<TextView>(R.id.text_view_typing)
        assertEquals(View.VISIBLE, typing.visibility)
        assertEquals("typing…", typing.text.toString())

        // Of these three notices, only the KR one without a roomId is shown.
        push("NOTICE", """{"countryCode":"JP","message":"not here"}""")
        push("NOTICE", """{"countryCode":"KR","message":"room notice","roomId":5}""")
        push("NOTICE", """{"countryCode":"KR","message":"server notice"}""")
        idleUntil { messages.any { it.content == "server notice" } }
        assertFalse(messages.any { it.content == "not here" || it.content == "room notice" })

        val allowed = collect(RoomAllowEvent::class.java)
        push("ROOM_ALLOW", """{"roomId":9}""")
        assertEquals(9L, allowed.single().roomId)

        // A FACETALK push is reported to the server once and appends a row carrying the room name.
        push("FACETALK_MESSAGE", """{"twilioRoomName":"FACETALK-1"}""")
        idleUntil { server.receivedTalks.size == 1 }
        assertEquals("FACETALK-1", messages.last().roomName)

        push("UNKNOWN", "{}")
        // An unrecognised push type still adds a row, typed UNKNOWN.
        assertEquals(MessageType.UNKNOWN, messages.last().type)
    }

    @Test
    fun sendTextTrimsPostsAndClearsTheInput() {
        launch()
        val input = activity.findViewById<EditText>(R.id.edit_text_message)
        input.setText("hi")
        activity.findViewById<View>(R.id.button_send).performClick()
        // Before any chat, sending adds nothing to the list.
        assertTrue(messages.isEmpty())

        connect()
        val shown = messages.size
        input.setText("   ")
        activity.findViewById<View>(R.id.button_send).performClick()
        // 2001 characters is one over the 2000 limit, so it gets a toast; like the blank text, it
        // adds no row.
        input.setText("x".repeat(2001))
        activity.findViewById<View>(R.id.button_send).performClick()
        assertEquals("A message can have at most 2000 characters.", ShadowToast.getTextOfLatestToast())
        assertEquals(shown, messages.size)

        // The text is trimmed before it is shown and posted, and the input is cleared at once.
        input.setText("  hello  ")
        activity.findViewById<View>(R.id.button_send).performClick()
        assertEquals("hello", messages.last().content)
        assertEquals("", input.text.toString())
        idleUntil { server.chatPosts.isNotEmpty() }
        assertEquals("hello", server.chatPosts.single().content)

        // With the session closed on the server, the post fails, and the row ends up no longer
        // sending and marked failed.
        server.openSessions.clear()
        input.setText("late")
        activity.findViewById<View>(R.id.button_send).performClick()
        idleUntil { !messages.last().sending && messages.last().failed }
    }

    @Test
    fun pickedImageIsConfirmedSizeCheckedAndUploaded() {
        launch()
        val gif = file("a.gif", 10)
        // Before any partner, a confirmed image ends in the Find a partner first alert.
        pick(MediaEntity(uri = Uri.fromFile(gif), type = MediaEntity.Type.IMAGE, isConfirmRequired = true))
        confirm()
        assertEquals("Find a partner first.", alertText(android.R.id.message))

        connect()
        // One byte over 5 MB is rejected with a toast after the confirm step.
        val big = file("big.gif", 5 * 1024 * 1024 + 1)
        pick(MediaEntity(uri = Uri.fromFile(big), type = MediaEntity.Type.IMAGE, isConfirmRequired = true))
        confirm()
        assertEquals("The photo is larger than 5 MB.", ShadowToast.getTextOfLatestToast())

        pick(MediaEntity(uri = Uri.fromFile(gif), type = MediaEntity.Type.IMAGE, isConfirmRequired = true))
        confirm()
        assertEquals(MessageType.ME_IMAGE, messages.last().type)
        idleUntil { server.chatPosts.isNotEmpty() }
        assertEquals("IMAGE", server.chatPosts.single().kind)
        // A plain picked image is posted as IMAGE with no timeout.
        assertNull(server.chatPosts.single().timeout)
    }

    @Test
    fun timeoutPhotoIsCroppedAndCarriesTenSeconds() {
        launch()
        connect()
        val photo = File(activity.cacheDir, "shot.jpg")
        // A real 40 by 30 JPEG, because the cropper has to decode the image.
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ChattingActivity.getPresenter(activity).sendTimeoutImageFromUri(Uri.fromFile(photo))
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The crop screen is started for a result with request code 203. Its result is fed back
        // using the cropper activity's own result code and intent.
        assertEquals(203, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        // Clicks the last view whose text is Crop, finishing the crop.
        ArrayList<View>().also { cropper.window.decorView.findViewsWithText(it, "Crop", View.FIND_VIEWS_WITH_TEXT) }.last().performClick()
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertEquals(MessageType.ME_IMAGE_TIME_OUT, messages.last().type)
        idleUntil { server.chatPosts.isNotEmpty() }
        // The timeout photo is posted with a 10000 ms timeout, that is ten seconds.
        assertEquals(10000L, server.chatPosts.single().timeout)
    }

    @Test
    fun pickedVideoIsSizeCheckedConfirmedAndUploaded() {
        launch()
        val video = file("v.mp4", 10)
        // The video's size is checked from the entity's size field, 30 MB plus one byte here, and
        // a toast is shown before any partner check or confirm; the file itself holds only 10
        // bytes.
        pick(MediaEntity(uri = Uri.fromFile(video), type = MediaEntity.Type.VIDEO, size = 30L * 1024 * 1024 + 1))
        assertEquals("The video is larger than 30 MB.", ShadowToast.getTextOfLatestToast())
        pick(MediaEntity(uri = Uri.fromFile(video), type = MediaEntity.Type.VIDEO))
        // Without a partner, the video under the limit ends in the alert with no confirm first,
        // unlike the image path.
        assertEquals("Find a partner first.", alertText(android.R.id.message))

        connect()
        pick(MediaEntity(uri = Uri.fromFile(video), type = MediaEntity.Type.VIDEO))
        confirm()
        assertEquals(MessageType.ME_VIDEO, messages.last().type)
        idleUntil { server.chatPosts.isNotEmpty() }
        assertEquals("VIDEO", server.chatPosts.single().kind)
    }

    @Test
    fun recordedVoiceMessageIsShownAndUploaded() {
        launch()
        connect()
        // The voice action opens AudioRecordDialog under that tag; its positive button sends the
        // recording, which is posted as AUDIO.
        attach(R.id.layout_voice)
        val dialog = activity.supportFragmentManager.findFragmentByTag("AudioRecordDialog") as AudioRecordDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(MessageType.ME_AUDIO, messages.last().type)
        idleUntil { server.chatPosts.isNotEmpty() }
        assertEquals("AUDIO", server.chatPosts.single().kind)
    }

    @Test
    fun disconnectEndsTheChatAndTellsOnlyWhenTheServerAgrees() {
        launch()
        connect(token = "wrong")
        // Disconnect ends the chat locally at once. The server's refusal of the wrong token
        // appears as an alert, and the ended toast is not shown.
        shadowOf(activity).clickMenuItem(R.id.action_disconnect)
        assertEquals("Not connected", status)
        assertNull(SessionStore.getSessionId())
        idleUntil { alertText(android.R.id.message) == "no such chat" }
        assertFalse(ShadowToast.showedToast("The chat has ended."))

        connect()
        shadowOf(activity).clickMenuItem(R.id.action_disconnect)
        idleUntil { ShadowToast.getTextOfLatestToast() == "The chat has ended." }
        // With the matching token, the server removes the chat and the toast confirms it.
        assertTrue(server.chats.isEmpty())
    }

    @Test
    fun blockAsksFirstAndNeedsAPartner() {
        launch()
        val before = ShadowDialog.getLatestDialog()
        // Without a partner, block opens no dialog: the latest dialog is still the one from
        // before.
        shadowOf(activity).clickMenuItem(R.id.action_block)
        assertSame(before, ShadowDialog.getLatestDialog())

        val partner = connect()
        shadowOf(activity).clickMenuItem(R.id.action_block)
        confirm()
        idleUntil { ShadowToast.getTextOfLatestToast() == "The user is blocked." }
        // After confirming, the user's block set on the server holds exactly the partner.
        assertEquals(setOf(partner.id), server.blocks[signedIn.me.id])
    }

    @Test
    fun startKeepsTheUserAndShowsAdsAndPhoneVerifyOnlyWhenAsked() {
        launch()
        // On start, the signed-in user's id, key and email are kept in SessionStore; while viewAd
        // and needAuth are off, the ad stays hidden and no phone verification dialog is added.
        idleUntil { SessionStore.userId == signedIn.me.id }
        assertEquals(signedIn.me.key, SessionStore.userKey())
        assertEquals(signedIn.me.email, SessionStore.email)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ad_view).visibility)
        assertNull(activity.supportFragmentManager.findFragmentByTag("phoneVerifyDialog"))
        signedIn.me.viewAd = true
        signedIn.me.needAuth = true
        // A second launch picks up the changed flags: the ad view becomes visible and
        // PhoneVerifyDialog is added.
        launch()
        idleUntil { activity.findViewById<View>(R.id.ad_view).visibility == View.VISIBLE }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("phoneVerifyDialog") is PhoneVerifyDialog)
    }

    @Test
    fun menuOpensEachScreenAndRoomsListsMineToOpenOne() {
        launch()
        val screens = mapOf(R.id.action_find_users to FindOtherUserActivity::class.java, R.id.action_mail_box to MailBoxActivity::class.java,
            R.id.action_settings to SettingActivity::class.java, R.id.action_faq to FaqActivity::class.java)
        // Each of these menu items starts its screen, checked by the started component's class
        // name.
        screens.forEach { (item, screen) ->
            shadowOf(activity).clickMenuItem(item)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        shadowOf(activity).clickMenuItem(R.id.action_change_nickname)
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is NicknameChangeDialog })

        val kim = server.addUser("kim", 0)
        val room = server.addRoom(kim, signedIn.me, allow = true)
        shadowOf(activity).clickMenuItem(R.id.action_rooms)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("roomsDialog")?.view != null }
        val list = activity.supportFragmentManager.findFragmentByTag("roomsDialog")!!.requireView().findViewById<ListView>(R.id.list_view)
        // The rooms dialog lists one entry per room, here the partner's nickname, kim.
        assertEquals(listOf("kim"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 0, 0)
        val opened = shadowOf(activity).nextStartedActivity.getParcelableExtra<RoomDto>(RoomActivity.KEY_ROOM_DTO)!!
        // Tapping the room opens RoomActivity with a RoomDto holding the room id, the other user's
        // id, allow true and master false.
        assertEquals(listOf(room.id, kim.id, true, false), listOf(opened.roomId, opened.userId, opened.allow, opened.master))
    }
}
