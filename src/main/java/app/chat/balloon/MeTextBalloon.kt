/*
 * Fills the chat row for a text message the user sent. It shows the content and passes the status
 * views to the inherited helpers. Tapping the error icon resends the message, and a long press
 * opens a copy menu. A resend changes the shared Message and calls notifyDataSetChanged before
 * posting, so the row shows the sending state at once. Both outcomes of postText call
 * notifyDataSetChanged again.
 */
package app.chat.balloon

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.chat.presenter.ActivityContext
import app.chat.presenter.MenuIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.popup.MenuPopup
import java.util.Date
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import sender.MessageSender

class MeTextBalloon(parentView: View, dataSetChanged: () -> Unit) :
    BaseChatBalloon(parentView, ViewIds.layoutMeText, dataSetChanged) {
    private val messageText = parentView.findViewById<TextView>(ViewIds.textViewMessageMe)
    private val errorIcon = parentView.findViewById<ImageView>(ViewIds.imageViewError)
    private val sentAt = parentView.findViewById<TextView>(ViewIds.textViewSentAt)
    private val readCheck = parentView.findViewById<ImageView>(ViewIds.imageViewReadCheck)

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_TEXT == messageType
    }

    fun bindMessage(message: Message) {
        messageText.text = message.content

        bindSentAt(sentAt)
        bindReadCheck(readCheck)
        bindErrorIcon(errorIcon)
        // Tapping the error icon sends the message again
        errorIcon.setOnClickListener { view ->
            message.sending = true
            // Clears the failure flag so the row no longer shows the error state while the retry
            // is in flight.
            message.failed = false
            message.createdAt = Date()
            notifyDataSetChanged()

            (layout.context as ActivityContext).launch {
                // onSent and onFailed are the same callback, so the row redraws from whatever
                // state postText leaves on the message, whether it succeeds or fails.
                MessageSender.postText(
                    layout.context,
                    message,
                    onSent = notifyDataSetChanged,
                    onFailed = notifyDataSetChanged
                )
            }
        }
        messageText.setOnLongClickListener {
            val vibrator = layout.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // A short 5 ms vibration confirms the long press before the menu opens.
            vibrator.vibrate(5)

            val pm = MenuPopup(
                layout.context,
                MenuIds.menu_copy,
                onItemClick = { item ->
                    if (item.itemId == ViewIds.menuCopy) {
                        // This local name shadows the Message parameter and holds only its text
                        // content.
                        val message = message.content

                        val clipboardManager = layout.context
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        // The text goes to the clipboard as plain text with the label "CopyText".
                        val clipData: ClipData = ClipData.newPlainText("CopyText", message)
                        clipboardManager.setPrimaryClip(clipData)

                        Toast.makeText(
                            layout.context, String.format(
                                layout.context.getString(
                                    StringIds.copy_complete
                                ), message!!
                            ), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
            pm.show(layout.context)
            // Returning false reports the long click as not consumed by this listener.
            return@setOnLongClickListener false
        }
    }
}
