package kr.pelvara.common.room

import java.util.Date
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage

/**
 * A room message as the chat list shows it; otherMessage is true when the partner sent it.
 */
class RoomMessageDto(
    val text: String?,
    val type: Message.MessageType,
    val media: MediaDto?,
    val otherMessage: Boolean,
    val read: Boolean,
    val createdAt: Date?,
) {
    /** A message's media: its URL, the video thumbnail's URL and its size in pixels. */
    data class MediaDto(
        val url: String? = null,
        val thumbnailUrl: String? = null,
        val width: Int = 0,
        val height: Int = 0,
    )

    companion object {
        @JvmStatic
        fun from(message: RoomMessage): RoomMessageDto = RoomMessageDto(
            message.text, message.type, message.media, message.otherMessage, message.read, message.createdAt,
        )
    }
}
