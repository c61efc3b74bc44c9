package kr.pelvara.common.entity

import java.util.Date
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.room.RoomMessageDto

/**
 * Entity of the ROOM_MESSAGE table (see RoomMessageDao): a message of a chat room kept on this
 * device; read is set once this user has seen it.
 */
class RoomMessage(
    var id: Long? = null,
    var roomId: Long = 0,
    var text: String? = null,
    var type: Message.MessageType = Message.MessageType.UNKNOWN,
    var media: RoomMessageDto.MediaDto? = null,
    var otherMessage: Boolean = false,
    var read: Boolean = false,
    var createdAt: Date? = null,
) {
    /** The stored message as the chat list reads it. */
    val data: RoomMessageDto
        get() = RoomMessageDto.from(this)
}
