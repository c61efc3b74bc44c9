package app.chat.balloon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import kr.pelvara.common.chatting.Message

/**
 * One kind of chat row inside a row view: its layout (looked up by id in the row) shows only for
 * the message types the balloon accepts. notifyDataSetChanged redraws the list.
 */
abstract class BaseChatBalloon(
    parentView: View,
    layoutId: Int,
    val notifyDataSetChanged: () -> Unit,
) {
    val layout: View = parentView.findViewById(layoutId)

    /** The message this balloon shows now. */
    private var message: Message? = null

    abstract fun accepts(messageType: Message.MessageType): Boolean

    abstract fun bind(message: Message)

    /** Shows the message when this balloon accepts its type, else hides the layout. */
    fun show(message: Message) {
        if (!accepts(message.type)) {
            layout.visibility = View.GONE
            return
        }
        layout.visibility = View.VISIBLE
        this.message = message
        bind(message)
    }

    /** The send time ("a hh:mm"), hidden while sending or after a failure. */
    fun bindSentAt(view: TextView) {
        val message = message!!
        view.visibility = if (message.sending || message.failed) View.GONE else View.VISIBLE
        view.text = message.date?.let { SimpleDateFormat("a hh:mm").format(it) }
    }

    /** The read check, once the partner has read a sent message. */
    fun bindReadCheck(view: ImageView) {
        val message = message!!
        view.visibility = if (message.read && !message.sending && !message.failed) View.VISIBLE else View.GONE
    }

    /** The error icon of a failed send; a tap on it resends. */
    fun bindErrorIcon(view: ImageView) {
        view.visibility = if (message!!.failed) View.VISIBLE else View.GONE
    }
}
