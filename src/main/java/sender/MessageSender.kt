package sender

import android.content.ContentResolver
import android.content.Context
import app.common.ApiClient
import app.core.SessionStore
import chat.ChatSession
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.MediaEntity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Sends the user's chat messages to the open chat: the open room (ChatSession.roomId) while one is
 * open, else the random chat (SessionStore's session id). Each send marks its message sent, or
 * failed when the server refuses it or it cannot be sent, before calling back.
 */
object MessageSender {
    suspend fun postText(context: Context, message: Message, onSent: () -> Unit, onFailed: () -> Unit) =
        send(message, onSent, onFailed) { toRoom("TEXT", message.content!!) ?: ApiClient.apiService.postText(SessionStore.getSessionId(), message.content!!) }

    /** A timeout photo carries the message's timeout in milliseconds. */
    suspend fun uploadImage(context: Context, message: Message, timeout: Boolean, onDone: () -> Unit) =
        upload(context, message, "images", if (timeout) message.timeout else null, onDone, onDone)

    suspend fun uploadVideo(context: Context, message: Message, onDone: () -> Unit) =
        upload(context, message, "videos", null, onDone, onDone)

    suspend fun uploadAudio(context: Context, message: Message, onSent: () -> Unit, onFailed: () -> Unit) =
        upload(context, message, "audios", null, onSent, onFailed)

    /** Invites the partner to the face talk room named on the message. */
    suspend fun requestFaceTalk(context: Context, message: Message, onSent: () -> Unit, onFailed: () -> Unit) =
        send(message, onSent, onFailed) { toRoom("FACE_TALK", message.roomName!!) ?: ApiClient.apiService.requestTalk(SessionStore.getSessionId(), "FACE_TALK", message.roomName!!) }

    suspend fun requestVoiceTalk(context: Context, message: Message, onSent: () -> Unit, onFailed: () -> Unit) =
        send(message, onSent, onFailed) { toRoom("VOICE_TALK", message.roomName!!) ?: ApiClient.apiService.requestTalk(SessionStore.getSessionId(), "VOICE_TALK", message.roomName!!) }

    /** Tells the server that the partner's talk invitation reached this device. */
    suspend fun handleTalkMessage() {
        ApiClient.apiService.talkReceived(SessionStore.getSessionId())
    }

    private suspend fun upload(
        context: Context, message: Message, kind: String, timeout: Long?, onSent: () -> Unit, onFailed: () -> Unit,
    ) = send(message, onSent, onFailed) {
        val file = filePart(context, message.photo!!)
        ChatSession.roomId?.let { ApiClient.apiService.uploadRoomMedia(it, kind, timeout?.toString()?.toPart(), file) }
            ?: ApiClient.apiService.uploadMedia(kind, SessionStore.getSessionId()?.toPart(), timeout?.toString()?.toPart(), file)
    }

    /** A text or a talk invitation to the open room; null while no room is open. */
    private suspend fun toRoom(type: String, text: String) = ChatSession.roomId?.let { ApiClient.apiService.sendRoomMessage(it, type, text) }

    private suspend fun send(message: Message, onSent: () -> Unit, onFailed: () -> Unit, call: suspend () -> Response<*>) {
        val sent = try {
            call().body() != null
        } catch (e: IOException) {
            false
        }
        message.sending = false
        message.failed = !sent
        if (sent) onSent() else onFailed()
    }

    private fun String.toPart(): RequestBody = toRequestBody("text/plain".toMediaType())

    /** The media's bytes: a file path or file uri is read as a file, any other uri through the resolver. */
    private suspend fun filePart(context: Context, media: MediaEntity): MultipartBody.Part = withContext(Dispatchers.IO) {
        val uri = media.uri!!
        val local = uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE
        val bytes = if (local) media.file.readBytes() else context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val type = (if (local) null else context.contentResolver.getType(uri)) ?: "application/octet-stream"
        MultipartBody.Part.createFormData("file", uri.lastPathSegment ?: "file", bytes.toRequestBody(type.toMediaType()))
    }
}
