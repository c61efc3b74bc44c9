/*
 * Checks the push payloads from two sides. First, each FCM DTO is parsed with Gson into the class
 * its FcmType names, and its chat message and notification text are checked. Second, FcmService is
 * started with a type and a JSON body and its routing is checked. While a screen is in front, a
 * payload is broadcast locally under its type name and a disconnect also reaches the RxBus. Once
 * the screen stops, pushes become notifications instead of broadcasts.
 */
package kr.pelvara.common.fcm.dto

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.presenter.StringIds
import bus.RxBus
import com.google.gson.Gson
import event.DisconnectEvent
import java.util.Date
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.fcm.FcmService
import kr.pelvara.common.fcm.FcmType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FcmDtosTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Parses with FcmType.dtoClass, as a push for that type is read, then casts to whatever DTO
     * type the caller declares. Because the cast is unchecked, a wrong declaration only fails
     * where the result is used.
     */
    private fun <T : AbstractFcmDto> read(type: FcmType, json: String): T {
        @Suppress("UNCHECKED_CAST")
        return Gson().fromJson(json, type.dtoClass) as T
    }

    /**
     * Starts FcmService with the type and json extras a delivered push carries. It then idles the
     * main looper so any broadcast, bus event or notification is delivered before the caller
     * asserts.
     */
    private fun push(type: String, json: String) {
        val intent = Intent(app, FcmService::class.java).putExtra("type", type).putExtra("json", json)
        Robolectric.buildService(FcmService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachPayloadGivesItsChatMessageAndNotificationText() {
        // Taken before any chatMessage is built, so the loop below can check that each message
        // date falls between this moment and the check itself.
        val before = Date()
        val image: ImageMessageFcmDto = read(FcmType.IMAGE_MESSAGE, """{"roomId":3,"imageFullUrl":"https://h/a.jpg","width":800,"height":1200}""")
        val timeout: ImageTimeoutMessageFcmDto = read(FcmType.IMAGE_TIMEOUT_MESSAGE, """{"timeout":10000,"imageFullUrl":"https://h/b.GIF","width":4,"height":3}""")
        val video: VideoMessageFcmDto = read(FcmType.VIDEO_MESSAGE, """{"videoFullUrl":"https://h/v.mp4","videoThumbFullUrl":"https://h/t.jpg","width":1280,"height":720}""")
        val audio: AudioMessageFcmDto = read(FcmType.AUDIO_MESSAGE, """{"audioFullUrl":"https://h/a.m4a"}""")
        val face: FaceTalkMessageFcmDto = read(FcmType.FACETALK_MESSAGE, """{"twilioRoomName":"face-1"}""")
        val voice: VoiceTalkMessageFcmDto = read(FcmType.VOICETALK_MESSAGE, """{"twilioRoomName":"voice-1"}""")
        val disconnect: DisconnectFcmDto = read(FcmType.DISCONNECT, "{}")
        val connect: ConnectFcmDto = read(FcmType.CONNECT, """{"notice":"Be kind"}""")
        val notice: NoticeFcmDto = read(FcmType.NOTICE, """{"countryCode":"KR","message":"Maintenance at 2"}""")
        val typing: TypingFcmDto = read(FcmType.TYPING, """{"message":"hel"}""")
        val text: TextMessageFcmDto = read(FcmType.MESSAGE, """{"roomId":9,"message":"hello"}""")

        val imageMessage = image.chatMessage
        assertEquals(3L, image.roomId)
        assertEquals(MessageType.OTHER_IMAGE, imageMessage.type)
        assertEquals("https://h/a.jpg", imageMessage.photo!!.uri.toString())
        assertEquals(listOf(800, 1200), listOf(imageMessage.photo!!.width, imageMessage.photo!!.height))
        // A .jpg URL counts as an image but not a GIF. The timeout payload below ends in
        // upper-case .GIF and must still count as a GIF, so the extension check ignores case.
        assertTrue(imageMessage.photo!!.isImage() && !imageMessage.photo!!.isGif())
        val timeoutMessage = timeout.chatMessage
        assertEquals(MessageType.OTHER_IMAGE_TIME_OUT, timeoutMessage.type)
        assertEquals(10000L, timeoutMessage.timeout)
        assertTrue(timeoutMessage.photo!!.isGif())
        val videoMessage = video.chatMessage
        assertEquals(MessageType.OTHER_VIDEO, videoMessage.type)
        assertEquals("https://h/t.jpg", videoMessage.photo!!.thumbnailUrl)
        assertEquals(listOf(1280, 720), listOf(videoMessage.photo!!.width, videoMessage.photo!!.height))
        assertFalse(videoMessage.photo!!.isImage())
        assertEquals(MessageType.OTHER_AUDIO, audio.chatMessage.type)
        assertEquals("https://h/a.m4a", audio.chatMessage.photo!!.url)
        assertEquals(MessageType.OTHER_FACE_TALK to "face-1", face.chatMessage.let { it.type to it.roomName })
        assertEquals(MessageType.OTHER_VOICE_TALK to "voice-1", voice.chatMessage.let { it.type to it.roomName })
        assertEquals(app.getString(StringIds.disconnectMessage), disconnect.chatMessage.content)
        assertEquals(app.getString(StringIds.connectMessage), connect.chatMessage.content)
        // A connect payload gives two messages: the fixed connect text as its chat message and the
        // notice from the payload as a separate notice message.
        assertEquals("Be kind", connect.noticeMessage.content)
        assertEquals("KR" to "Maintenance at 2", notice.countryCode to notice.chatMessage.content)
        assertEquals("hel", typing.message)
        assertEquals(MessageType.OTHER_TEXT to "hello", text.chatMessage.let { it.type to it.content })
        for (dto in listOf(image, timeout, video, audio, face, voice, disconnect, text)) {
            val date = dto.chatMessage.date!!
            assertTrue(!date.before(before) && !date.after(Date()))
        }

        // The expected list follows the DTO order. Both image kinds share the image label, and
        // only the text message shows its own content instead of a label.
        val notifications = listOf(image, timeout, video, audio, face, voice, disconnect, text).map { it.notificationMessage }
        val expected = listOf(StringIds.imageMessage, StringIds.imageMessage, StringIds.videoMessage, StringIds.audioMessage,
            StringIds.faceTalkMessage, StringIds.voiceTalkMessage, StringIds.disconnectMessage).map { app.getString(it) } + "hello"
        assertEquals(expected, notifications)
    }

    @Test
    fun pushReachesTheOpenScreenAndInTheBackgroundNotifiesInstead() {
        val received = mutableListOf<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent)
            }
        }
        // Only DISCONNECT, IMAGE_MESSAGE and UNKNOWN are listened for, so received shows exactly
        // which pushes were broadcast under those actions.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter().apply {
            addAction(FcmType.DISCONNECT.name)
            addAction(FcmType.IMAGE_MESSAGE.name)
            addAction("UNKNOWN")
        })
        val events = RxBus.getInstance().toObservable(DisconnectEvent::class.java).test()
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()

        // With the screen resumed, a disconnect is both broadcast and posted once on the RxBus.
        // LATER_KIND reaches the receiver as an UNKNOWN broadcast carrying a TextMessageFcmDto.
        push("DISCONNECT", """{"roomId":5}""")
        push("LATER_KIND", "{}")
        assertEquals(1, events.values().size)
        assertEquals(listOf("DISCONNECT", "UNKNOWN"), received.map { it.action })
        assertEquals(5L, (received[0].getSerializableExtra("fcmDto") as DisconnectFcmDto).roomId)
        assertTrue(received[1].getSerializableExtra("fcmDto") is TextMessageFcmDto)

        // After pause and stop the app counts as being in the background, so pushes become
        // notifications. ROOM_ALLOW posts none, and the image push is no longer broadcast, since
        // received stays at two entries.
        screen.pause().stop()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        push("ROOM_ALLOW", """{"roomId":5}""")
        assertTrue(manager.allNotifications.isEmpty())
        push("IMAGE_MESSAGE", """{"roomId":5,"imageFullUrl":"https://h/a.jpg","width":1,"height":1}""")
        assertEquals(2, received.size)
        // single() also proves that exactly one notification was posted, and its text is the image
        // label.
        val notification = manager.allNotifications.single()
        assertEquals(app.getString(StringIds.imageMessage), notification.extras.getString(Notification.EXTRA_TEXT))
    }
}
