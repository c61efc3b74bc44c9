package chatroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.chat.balloon.BaseChatBalloon
import app.chat.balloon.DisconnectBalloon
import app.chat.balloon.MeAudioBalloon
import app.chat.balloon.MeImageTimeoutBalloon
import app.chat.balloon.MeTextBalloon
import app.chat.balloon.OtherAudioBalloon
import app.chat.balloon.OtherFaceTalkBalloon
import app.chat.balloon.OtherVideoBalloon
import app.chat.balloon.OtherVoiceTalkBalloon
import app.chat.balloon.PlainBalloon
import app.chat.presenter.LayoutIds
import app.chat.presenter.ViewIds
import kr.pelvara.common.chatting.Message

/**
 * The chat list. Each row view holds every balloon; the one that accepts a message's type shows
 * it, the others hide. A type that no other balloon accepts shows in the plain balloon.
 */
class RoomAdapter(private val context: Context) : BaseAdapter() {
    val items = mutableListOf<Message>()

    val lastItem: Message?
        get() = items.lastOrNull()

    fun add(message: Message) {
        items.add(message)
        notifyDataSetChanged()
    }

    fun addAll(index: Int, messages: List<Message>) {
        items.addAll(index, messages)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(LayoutIds.itemChatRow, parent, false)
            .also { it.tag = balloonsOf(it) }
        @Suppress("UNCHECKED_CAST")
        (row.tag as List<BaseChatBalloon>).forEach { it.show(items[position]) }
        return row
    }

    private fun balloonsOf(row: View): List<BaseChatBalloon> {
        val redraw: () -> Unit = { notifyDataSetChanged() }
        val balloons = listOf(
            MeTextBalloon(row, redraw),
            MeAudioBalloon(row, redraw),
            OtherAudioBalloon(row, redraw),
            MeImageTimeoutBalloon(row, redraw),
            OtherVideoBalloon(row, redraw),
            DisconnectBalloon(row, redraw),
            // The talk balloons share their time view's id, so each looks inside its own layout.
            OtherFaceTalkBalloon(row.findViewById(ViewIds.otherFaceTalkBalloon), redraw),
            OtherVoiceTalkBalloon(row.findViewById(ViewIds.layoutOtherVoiceTalk), redraw),
        )
        return balloons + PlainBalloon(row, balloons, redraw)
    }
}
