/*
 * Fills the chat row for a voice talk invitation from the other side and shows when it was
 * received. Tapping the text requests RECORD_AUDIO first. Only when the permission is granted does
 * it open TwilioVoiceTalkDescriptionDialog, set to join the message's room directly.
 */
package app.chat.balloon

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.utils.showToast
import java.text.SimpleDateFormat
import twilio.facetalk.TwilioVoiceTalkDescriptionDialog
import permission.PermissionRequester

class OtherVoiceTalkBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
    BaseChatBalloon(parentView, ViewIds.layoutOtherVoiceTalk, notifyDataSetChanged) {
    private val voiceTalkText = parentView.findViewById<TextView>(ViewIds.textViewVoiceTalkOther)
    private val receivedAt = parentView.findViewById<TextView>(ViewIds.textViewOtherTextReceivedAt)

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: Message.MessageType): Boolean {
        return Message.MessageType.OTHER_VOICE_TALK == messageType
    }

    fun bindMessage(message: Message) {
        run {
            val sdf = SimpleDateFormat("a hh:mm")
            val date: String = sdf.format(message.createdAt!!)
            receivedAt.text = date
        }

        // The permission result arrives later through subscribe, so the dialog opens only after
        // the user answers the prompt.
        voiceTalkText.setOnClickListener({ v: View? ->
            PermissionRequester(layout.context as FragmentActivity)
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe { granted: Boolean ->
                    if (!granted) {
                        // If permission is denied, a toast is shown and the dialog is never
                        // opened.
                        showToast(layout.context, StringIds.record_audio_permission_denied)
                        return@subscribe
                    }

                    val dialog = TwilioVoiceTalkDescriptionDialog()
                    dialog.setJoinDirectly(true)
                    // The !! requires a room name on the message, or the tap throws after
                    // permission is granted.
                    dialog.setRoomName(message.roomName!!)
                    (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction().add(dialog, "twilioVoicetalkDescriptionDialog").commit()
                }
        })
    }
}
