package app.chat.balloon

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.entity.RoomReadState

/**
 * The plain row of every type that none of the other balloons accepts: the message's text or, where
 * it has none, its type's label, else a line that it can't be shown. Mine sit at the end, the
 * partner's at the start, system and unknown lines in the centre.
 */
class PlainBalloon(
    parentView: View,
    private val others: List<BaseChatBalloon>,
    notifyDataSetChanged: () -> Unit,
) : BaseChatBalloon(parentView, ViewIds.layoutPlain, notifyDataSetChanged) {
    private val messageText = parentView.findViewById<TextView>(ViewIds.textViewPlain)!!
    private val sentAt = parentView.findViewById<TextView>(ViewIds.textViewPlainSentAt)!!

    override fun accepts(messageType: MessageType): Boolean = others.none { it.accepts(messageType) }

    override fun bind(message: Message) {
        messageText.text = message.content ?: RoomReadState().apply { type = message.type }.displayText
            ?: layout.context.getString(StringIds.unknownMessage)
        (layout as LinearLayout).gravity = when {
            message.type.name.startsWith("ME_") -> Gravity.END
            message.type.name.startsWith("OTHER_") -> Gravity.START
            else -> Gravity.CENTER_HORIZONTAL
        }
        bindSentAt(sentAt)
    }
}
