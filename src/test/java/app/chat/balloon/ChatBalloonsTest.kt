/*
 * Checks how RoomAdapter draws and handles each kind of chat balloon, shown in a ListView on an
 * ActivityContext host while SignedIn serves the API. Each test adds one message through row(),
 * taps its views and checks the clipboard, toasts, started activities, fragments or server records
 * that follow. Answers from the server arrive on other threads, so tests that send wait with
 * idleUntil, and the others idle the main looper directly. Before any test, session "s1" is stored
 * in the app and marked open on the server.
 */
package app.chat.balloon

import app.SignedIn
import app.idleUntil
import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.chat.presenter.ActivityContext
import app.chat.presenter.R
import app.dialog.ReportDialog
import app.friend.SendMailDialog
import audio.AudioPlayDialog
import chatroom.RoomAdapter
import common.AppPrefs
import java.io.File
import java.util.Calendar
import java.util.Date
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.twilio.TwilioVideoActivity
import kr.pelvara.common.video.VideoViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ChatBalloonsTest {
    /**
     * Declared first, so the server is running and its address is stored before the host activity
     * below is built; "me" starts with 0 points.
     */
    @get:Rule
    val signedIn = SignedIn(0)
    private val server get() = signedIn.server
    /**
     * The controller is kept so the talk tests can pause and stop the host later.
     */
    private val host = Robolectric.buildActivity(ActivityContext::class.java).setup()
    private val activity = host.get()
    /**
     * The list is the host's whole content, so its rows are laid out and can be found by position.
     */
    private val list = ListView(activity).also { activity.setContentView(it) }
    private val adapter = RoomAdapter(activity).also { list.adapter = it }

    init {
        // This gives random-chat sends a session id that the server also holds as open.
        AppPrefs.putString("session.id", "s1")
        server.openSessions += "s1"
    }

    /** Adds the message through the adapter and returns its row. */
    private fun row(message: Message): View {
        // Each test adds a single message, so the new row is child 0.
        adapter.add(message)
        // The adapter's change is laid out on the main looper, so the row exists only after this.
        shadowOf(Looper.getMainLooper()).idle()
        return list.getChildAt(adapter.count - 1)
    }

    private fun audio(type: MessageType): Message {
        // The file holds real bytes, and its content "voice" is what the resend test expects the
        // server to store.
        val file = File(activity.cacheDir, "voice.m4a").apply { writeText("voice") }
        // Parsed from a bare path, so the uri has no scheme and MessageSender reads it as a local
        // file.
        val uri = Uri.parse(file.absolutePath)
        // A 1000 ms duration is registered for this source so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        return Message(type = type, mediaEntity = MediaEntity(uri = uri), date = Date())
    }

    private fun assertPlaying() {
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping an audio balloon shows AudioPlayDialog under this tag, and its player must have
        // reached STARTED.
        val player = (activity.supportFragmentManager.findFragmentByTag("AudioPlayDialog") as AudioPlayDialog).player!!
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
    }

    @Test
    fun myTextCopiesOnLongPressAndResendsFromTheErrorIcon() {
        // Marked failed so the row shows the error icon that is used below to resend.
        val message = Message("hello", MessageType.ME_TEXT, date = Date(), failed = true)
        val row = row(message)
        row.findViewById<TextView>(R.id.text_view_message_me).performLongClick()
        // The long press opens a menu whose first item copies the text and toasts it.
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        menu.listView.performItemClick(null, 0, 0)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied: hello", ShadowToast.getTextOfLatestToast())

        val error = row.findViewById<ImageView>(R.id.image_view_error)
        assertEquals(View.VISIBLE, error.visibility)
        error.performClick()
        // Waits until the server has recorded the post and the sender has cleared sending;
        // MessageSender clears it before calling back.
        idleUntil { server.chatPosts.isNotEmpty() && !message.sending }
        assertEquals("hello", server.chatPosts.single().content)
        assertFalse(message.failed)
        // The row is looked up again by position to check the view shown after the resend.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.image_view_error).visibility)
    }

    @Test
    fun myAudioResendsAndPlays() {
        // Failed, so the audio error icon is visible, and tapping it uploads the file again.
        val message = audio(MessageType.ME_AUDIO).apply { failed = true }
        val row = row(message)
        row.findViewById<View>(R.id.image_view_audio_error).performClick()
        idleUntil { !message.sending }
        val post = server.chatPosts.single()
        // The upload is recorded as a chat post of kind AUDIO, and its bytes are kept in
        // server.media.
        assertEquals("AUDIO", post.kind)
        assertEquals("voice", server.media.values.single().decodeToString())
        assertFalse(message.failed)

        // The same row then plays its file through AudioPlayDialog.
        row.findViewById<View>(R.id.text_view_audio_message_me).performClick()
        assertPlaying()
    }

    @Test
    fun otherAudioShowsItsTimeAndPlays() {
        val message = audio(MessageType.OTHER_AUDIO)
        // Set to 15:07 local time to check the 12-hour form with AM or PM before the time.
        message.date = Calendar.getInstance().apply { set(2026, 0, 5, 15, 7) }.time
        val row = row(message)
        assertEquals("PM 03:07", row.findViewById<TextView>(R.id.text_view_other_audio_received_at).text.toString())
        // A row from the partner hides the user's own text layout.
        assertEquals(View.GONE, row.findViewById<View>(R.id.layout_me_text).visibility)
        row.findViewById<View>(R.id.text_view_audio_message_other).performClick()
        assertPlaying()
    }

    @Test
    fun myTimeoutPhotoOpensTheViewerOnceThenToasts() {
        val photo = MediaEntity(uri = Uri.parse("file:///photo.jpg"), width = 800, height = 1200)
        val message = Message(type = MessageType.ME_IMAGE_TIME_OUT, mediaEntity = photo, date = Date(), timeout = 10000)
        val image = row(message).findViewById<ImageView>(R.id.image_view_message_timeout_me)
        // The balloon is 180 dp wide and keeps the photo's 800 by 1200 shape, so height = width ×
        // 3 / 2; at density 1 this is 180 by 270 px.
        val width = (180 * activity.resources.displayMetrics.density).toInt()
        assertEquals(width, image.layoutParams.width)
        assertEquals(width * 3 / 2, image.layoutParams.height)

        image.performClick()
        // The first tap opens the viewer with the photo's url and its 10000 ms timeout.
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals("file:///photo.jpg", viewer.getStringExtra(PhotoViewActivity.KEY_URL))
        assertEquals(10000L, viewer.getLongExtra(PhotoViewActivity.KEY_TIMEOUT, 0))
        // A second tap starts nothing and shows the already-viewed toast, so a timeout photo opens
        // only once.
        image.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.already_viewed_photo), ShadowToast.getTextOfLatestToast())

        val photoView = Robolectric.buildActivity(PhotoViewActivity::class.java, viewer).setup().get()
        // After 9000 ms the viewer is still open; after the full 10000 ms it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(9000))
        assertFalse(photoView.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        assertTrue(photoView.isFinishing)
    }

    @Test
    fun otherVideoOpensThePlayerWithItsSizeAndReportsThePartner() {
        // Partner id 7 is stored so the report dialog opened below can be checked against it.
        activity.getSharedPreferences("app.prefs", Context.MODE_PRIVATE).edit().putLong("session.partner.id", 7).commit()
        // The 1280 by 720 size must reach the player unchanged in its extras.
        val video = MediaEntity(uri = Uri.parse("http://host/v.mp4"), thumbnailUrl = "http://host/v.jpg",
            type = MediaEntity.Type.VIDEO, width = 1280, height = 720)
        val row = row(Message(type = MessageType.OTHER_VIDEO, mediaEntity = video, date = Date()))
        row.findViewById<View>(R.id.image_view_video_message_other).performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, player.component!!.className)
        assertEquals("http://host/v.mp4", player.getStringExtra(VideoViewActivity.KEY_URL))
        assertEquals(1280, player.getIntExtra(VideoViewActivity.KEY_WIDTH, 0))
        assertEquals(720, player.getIntExtra(VideoViewActivity.KEY_HEIGHT, 0))

        row.findViewById<View>(R.id.image_view_report_other_video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reporting from the video row targets the partner id stored above.
        assertEquals(7L, (activity.supportFragmentManager.findFragmentByTag("reportDialog") as ReportDialog).getReportId())
    }

    @Test
    fun disconnectLineShowsTheMaskedMailUnderlinedAndOpensTheSendMailDialog() {
        AppPrefs.putString("user.email", "john@mail.com")
        AppPrefs.putLong("session.partner.id", 7)
        val text = row(Message(type = MessageType.DISCONNECT, date = Date())).findViewById<TextView>(R.id.text_view_disconnect)
        assertEquals(activity.getString(R.string.recommend_mail, "jo**@mail.com"), text.text.toString())
        // There must be exactly one underline, and it runs to the end of the text.
        val underline = (text.text as Spanned).getSpans(0, text.length(), UnderlineSpan::class.java).single()
        assertEquals(text.length(), (text.text as Spanned).getSpanEnd(underline))

        text.performClick()
        var dialog: SendMailDialog? = null
        // The dialog carries the user "me" from the server, so the test waits for the fragment
        // rather than idling once.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SendMailDialog")?.also { dialog = it as SendMailDialog } != null }
        assertEquals("me", dialog!!.user!!.nickname)
        assertEquals(7L, dialog!!.userId)
    }

    /** Taps the talk balloon's text: first refused the permission (a toast), then granted (the direct-join sheet). */
    private fun joinSheet(row: View, text: Int, tag: String, permissions: Array<String>, denied: String): View {
        row.findViewById<View>(text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Answers the last permission request with -1, PackageManager.PERMISSION_DENIED, for every
        // permission asked.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(permissions.size) { -1 })
        assertEquals(denied, ShadowToast.getTextOfLatestToast())
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
        // Anything started by the refused tap is cleared, so later checks see only what the join
        // starts.
        shadowOf(activity).clearNextStartedActivities()

        // Granting through the application lets the next tap pass the check without a request.
        shadowOf(activity.application).grantPermissions(*permissions)
        row.findViewById<View>(text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        // The direct-join sheet hides the point section.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.layout_point).visibility)
        return sheet
    }

    @Test
    fun otherFaceTalkJoinsItsRoomDirectly() {
        // The room must exist on the server for the join to go through.
        server.talkRooms += "FACETALK-ab"
        val date = Calendar.getInstance().apply { set(2026, 0, 5, 15, 7) }.time
        val row = row(Message(type = MessageType.OTHER_FACE_TALK, date = date, roomName = "FACETALK-ab"))
        val balloon = row.findViewById<View>(R.id.other_face_talk_balloon)
        assertEquals("PM 03:07", balloon.findViewById<TextView>(R.id.text_view_other_text_received_at).text.toString())
        // Face talk needs both the camera and the microphone, and the refusal toast names both.
        val sheet = joinSheet(row, R.id.text_view_face_talk_other, "twilioFacetalkDescriptionDialog",
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), "Camera and microphone access is needed.")
        assertEquals("Join your partner's face talk.", sheet.findViewById<TextView>(R.id.text_description).text.toString())
        sheet.findViewById<View>(R.id.button_confirm).performClick()
        host.pause().stop()
        // The join is answered on another thread, so the test waits until some activity has been
        // started.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(TwilioVideoActivity::class.java.name, call.component!!.className)
        // The message's room name reaches the call screen in this extra.
        assertEquals("FACETALK-ab", call.getStringExtra("twilio.room.name"))
    }

    @Test
    fun otherVoiceTalkJoinsItsRoomDirectly() {
        server.talkRooms += "VOICETALK-cd"
        val date = Calendar.getInstance().apply { set(2026, 0, 5, 9, 30) }.time
        val row = row(Message(type = MessageType.OTHER_VOICE_TALK, date = date, roomName = "VOICETALK-cd"))
        val balloon = row.findViewById<View>(R.id.layout_other_voice_talk)
        // This message type shows the voice talk layout.
        assertEquals(View.VISIBLE, balloon.visibility)
        assertEquals("AM 09:30", balloon.findViewById<TextView>(R.id.text_view_other_text_received_at).text.toString())
        val sheet = joinSheet(row, R.id.text_view_voice_talk_other, "twilioVoicetalkDescriptionDialog",
            arrayOf(Manifest.permission.RECORD_AUDIO), "Microphone access is needed.")
        // On the voice sheet the join button is button_join, where the face sheet uses
        // button_confirm.
        sheet.findViewById<View>(R.id.button_join).performClick()
        host.pause().stop()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("VOICETALK-cd", shadowOf(activity).nextStartedActivity.getStringExtra("twilio.room.name"))
    }
}
