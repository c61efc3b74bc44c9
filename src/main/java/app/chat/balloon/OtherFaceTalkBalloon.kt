/*
 * Binds a received face-talk balloon and turns a tap into a call start. The tap asks
 * PermissionRequester for audio recording and camera access together. The granted flag it emits
 * decides between a permission-denied toast and TwilioFaceTalkDescriptionDialog for the message's
 * room with direct start enabled. The hosting context must be a FragmentActivity for the request
 * and an RxAppCompatActivity for adding the dialog.
 */
package app.chat.balloon

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import twilio.facetalk.TwilioFaceTalkDescriptionDialog
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.utils.showToast
import permission.PermissionRequester
import java.text.SimpleDateFormat

class OtherFaceTalkBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit,
) : BaseChatBalloon(parentView, ViewIds.otherFaceTalkBalloon, notifyDataSetChanged) {
    private val receivedAtText = parentView.findViewById<TextView>(ViewIds.textViewOtherTextReceivedAt)!!
    private val faceTalkText = parentView.findViewById<TextView>(ViewIds.textViewFaceTalkOther)!!

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: MessageType): Boolean {
        return MessageType.OTHER_FACE_TALK == messageType
    }

    fun bindMessage(message: Message) {
        // Uses the same "a hh:mm" pattern as the received audio balloon, so 09:30 shows as "AM
        // 09:30" under an English default locale; a null date throws.
        val formatter = SimpleDateFormat("a hh:mm")
        receivedAtText.text = formatter.format(message.date!!)
        faceTalkText.setOnClickListener { requestFaceTalk(message, it) }
    }

    private fun requestFaceTalk(message: Message, view: View) {
        PermissionRequester(layout.context as FragmentActivity)
            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            .subscribe { granted -> showFaceTalkDescription(message, granted) }
    }

    private fun showFaceTalkDescription(message: Message, granted: Boolean) {
        // When granted is false, the flow ends at the toast and no dialog is created.
        if (!granted) {
            showToast(layout.context, StringIds.permissionDenied)
            return
        }

        val dialog = TwilioFaceTalkDescriptionDialog()
        dialog.setDirectStart(true)
        // roomName must be non-null, or the !! throws before the dialog is added.
        dialog.setRoomName(message.roomName!!)
        (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
            .add(dialog, "twilioFacetalkDescriptionDialog")
            .commit()
    }
}
