/*
 * Binds the sender's own audio message balloon: sent time, read check and an error icon whose
 * visibility follows the message's hasError flag. Tapping the error icon retries the upload. The
 * retry resets the message to a sending state, redraws the list through notifyDataSetChanged, then
 * runs MessageSender.uploadAudio in the activity's coroutine scope, so the context must be an
 * ActivityContext. Tapping the text opens AudioPlayDialog on the message's photo uri.
 */
package app.chat.balloon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import audio.AudioPlayDialog
import app.chat.presenter.ActivityContext
import app.chat.presenter.ViewIds
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import sender.MessageSender
import java.util.Date

class MeAudioBalloon(
    parentView: View,
    dataSetChanged: () -> Unit,
) : BaseChatBalloon(parentView, ViewIds.meAudioBalloon, dataSetChanged) {
    private val readCheckIcon = parentView.findViewById<ImageView>(ViewIds.imageViewAudioReadCheck)!!
    private val audioMessageText = parentView.findViewById<TextView>(ViewIds.textViewAudioMessageMe)!!
    private val sentAtText = parentView.findViewById<TextView>(ViewIds.textViewAudioSentAt)!!
    private val errorIcon = parentView.findViewById<ImageView>(ViewIds.imageViewAudioError)!!

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: MessageType): Boolean {
        return MessageType.ME_AUDIO == messageType
    }

    fun bindMessage(message: Message) {
        // Set on every bind so that a reused view shows this message's error state rather than the
        // previous one's.
        errorIcon.isVisible = message.hasError

        bindSentAt(sentAtText)
        bindReadCheck(readCheckIcon)
        bindErrorIcon(errorIcon)

        errorIcon.setOnClickListener { resendAudio(message, it) }
        audioMessageText.setOnClickListener { openPhotoPreview(message, it) }
    }

    private fun resendAudio(message: Message, view: View) {
        // The flags change before the redraw so that the balloon shows the sending state, with
        // sentAt reset to now, while the upload runs. The same refresh callback is passed to
        // uploadAudio for both of its callback parameters.
        message.isSending = true
        message.hasError = false
        message.sentAt = Date()

        notifyDataSetChanged()

        (layout.context as ActivityContext).launch {
            MessageSender.uploadAudio(layout.context, message, notifyDataSetChanged, notifyDataSetChanged)
        }
    }

    private fun openPhotoPreview(message: Message, view: View) {
        // message.photo must be non-null here, or the !! throws.
        val dialog = AudioPlayDialog(message.photo!!.uri)
        (layout.context as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(dialog, "AudioPlayDialog")
            .commit()
    }
}
