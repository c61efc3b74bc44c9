/*
 * Binds a received audio balloon: the receipt time is formatted from the message date, and a tap
 * on the text adds AudioPlayDialog through the hosting FragmentActivity's fragment manager.
 */
package app.chat.balloon

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import audio.AudioPlayDialog
import app.chat.presenter.ViewIds
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import java.text.SimpleDateFormat

/**
 * Shows the time received. A tap opens AudioPlayDialog with the message's photo uri.
 */
class OtherAudioBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit,
) : BaseChatBalloon(parentView, ViewIds.otherAudioBalloon, notifyDataSetChanged) {
    private val messageText = parentView.findViewById<TextView>(ViewIds.textViewAudioMessageOther)!!
    private val receivedAtText = parentView.findViewById<TextView>(ViewIds.textViewOtherAudioReceivedAt)!!

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: MessageType): Boolean {
        return MessageType.OTHER_AUDIO == messageType
    }

    fun bindMessage(message: Message) {
        // The pattern puts the AM/PM marker before a 12-hour time, so a 14:05 date renders as
        // something like "PM 02:05", with the marker text taken from the default locale.
        val formatter = SimpleDateFormat("a hh:mm")
        // message.date must be set; a null date throws here.
        receivedAtText.text = formatter.format(message.date!!)
        messageText.setOnClickListener {
            openPhotoPreview(message, it)
        }
    }

    private fun openPhotoPreview(message: Message, view: View) {
        // The message must carry a non-null photo.
        val dialog = AudioPlayDialog(message.photo!!.uri)
        (layout.context as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(dialog, "AudioPlayDialog")
            .commit()
    }
}
