package kr.pelvara.common.fcm

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kr.pelvara.common.fcm.dto.TextMessageFcmDto

/**
 * Receives the app's pushes. A push's data holds its "type" (an FcmType name) and "json" (the
 * DTO's fields); the DTO then hands itself to the open screen, or notifies. A type this app does
 * not know goes on as "UNKNOWN".
 */
class FcmService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val type = FcmType.values().firstOrNull { it.name == message.data["type"] }
        val dto = Gson().fromJson(message.data["json"] ?: "{}", type?.dtoClass ?: TextMessageFcmDto::class.java)
        dto.handle(this, Intent(type?.name ?: "UNKNOWN"))
    }
}
