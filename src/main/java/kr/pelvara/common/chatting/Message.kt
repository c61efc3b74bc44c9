package kr.pelvara.common.chatting

import android.net.Uri
import java.util.Date
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.room.RoomMessageDto

/**
 * One row of a chat: its text or media, who sent it (the type), when, and its send and read state.
 * The media given as mediaEntity is read back as photo.
 */
class Message(
    var content: String? = null,
    var type: MessageType,
    mediaEntity: MediaEntity? = null,
    var date: Date? = null,
    var sending: Boolean = false,
    var failed: Boolean = false,
    var read: Boolean = false,
    var timeout: Long? = null,
    var viewedAt: Long = 0,
    var roomName: String? = null,
) {
    var photo: MediaEntity? = mediaEntity

    /** The message shown above this one in the list. */
    var previous: Message? = null

    // The same fields under the other names the chat rows and the presenter use.
    @set:JvmName("setIsSending")
    var isSending: Boolean by this::sending
    var hasError: Boolean by this::failed
    var createdAt: Date? by this::date
    var sentAt: Date? by this::date
    var timeoutMillis: Long? by this::timeout

    enum class MessageType {
        ME_TEXT, OTHER_TEXT,
        ME_IMAGE, OTHER_IMAGE,
        ME_IMAGE_TIME_OUT, OTHER_IMAGE_TIME_OUT,
        ME_AUDIO, OTHER_AUDIO,
        ME_VIDEO, OTHER_VIDEO,
        ME_FACE_TALK, OTHER_FACE_TALK,
        ME_VOICE_TALK, OTHER_VOICE_TALK,
        SYSTEM, DISCONNECT, UNKNOWN,
    }

    companion object {
        /** A stored room message as a chat row; a talk invitation's text is its call room's name, as its push gives it. */
        @JvmStatic
        fun from(dto: RoomMessageDto): Message = dto.type.name.endsWith("_TALK").let { talk -> Message(
            content = dto.text.takeUnless { talk },
            type = dto.type,
            mediaEntity = dto.media?.let {
                MediaEntity(uri = it.url?.let(Uri::parse), thumbnailUrl = it.thumbnailUrl, width = it.width, height = it.height)
            },
            date = dto.createdAt,
            read = dto.read,
            roomName = dto.text.takeIf { talk },
        ) }
    }
}
