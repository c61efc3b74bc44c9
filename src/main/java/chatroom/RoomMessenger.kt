package chatroom

import app.common.ApiClient
import chat.ChatSession
import database.DaoRepository
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage

/** The open room's (ChatSession's) traffic besides its messages. */
object RoomMessenger {
    /** Tells the partner what this user is typing. */
    suspend fun sendTyping(text: String) {
        val roomId = ChatSession.roomId ?: return
        ApiClient.apiService.sendTyping(roomId, text)
    }

    /** Stores the room's messages that the server has and this device does not yet; answers them as chat rows. */
    suspend fun sync(): List<Message> {
        val roomId = ChatSession.roomId ?: return emptyList()
        val after = DaoRepository.findLastMessage(roomId)?.createdAt?.time ?: 0
        return ApiClient.apiService.getRoomMessages(roomId, after).body().orEmpty().map {
            DaoRepository.insert(RoomMessage(null, roomId, it.text, it.type, it.media, it.otherMessage, it.read, it.createdAt))
            Message.from(it)
        }
    }
}
