/*
 * Runs MessageSender's upload and text paths under Robolectric against the server held by the
 * SignedIn rule, then checks what that server received and how the message's sending and failed
 * flags and callbacks ended.
 */
package sender

import app.SignedIn
import android.net.Uri
import common.AppPrefs
import java.io.File
import java.util.Date
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.MediaEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageSenderTest {
    @get:Rule
    val signedIn = SignedIn(0)
    private val server get() = signedIn.server
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so this list starts empty and records only that
     * test's callbacks.
     */
    private val calls = mutableListOf<String>()

    init {
        // Each test starts with session s1 stored; the refused case relies on s1 not being among
        // the server's open sessions.
        AppPrefs.putString("session.id", "s1")
    }

    @Test
    fun timeoutPhotoUploadsItsBytesAndTimeoutAndIsMarkedSent() {
        server.openSessions += "s1"
        // Three known bytes, so the check below can match the stored media byte for byte.
        val file = File(context.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val message = Message(type = MessageType.ME_IMAGE_TIME_OUT, mediaEntity = MediaEntity(uri = Uri.fromFile(file)),
            date = Date(), sending = true, timeout = 10000)

        // runBlocking waits for the upload to finish before the asserts read the server.
        runBlocking { MessageSender.uploadImage(context, message, true) { calls += "done" } }

        val post = server.chatPosts.single()
        assertEquals("IMAGE", post.kind)
        assertEquals(10000L, post.timeout)
        assertEquals(listOf<Byte>(1, 2, 3), server.media.values.single().toList())
        assertFalse(message.sending || message.failed)
        assertEquals(listOf("done"), calls)
    }

    @Test
    fun refusedSendMarksTheMessageFailed() {
        val message = Message("hi", MessageType.ME_TEXT, date = Date(), sending = true)

        runBlocking { MessageSender.postText(context, message, onSent = { calls += "sent" }, onFailed = { calls += "failed" }) }

        assertTrue(server.chatPosts.isEmpty())
        assertTrue(message.failed)
        assertFalse(message.sending)
        assertEquals(listOf("failed"), calls)
    }
}
