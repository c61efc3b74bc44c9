/*
 * Renders the chat balloon for DISCONNECT messages as an underlined prompt built from the
 * recommendMail string and the session email, and turns a tap on it into a mail dialog. Binding
 * only sets the text and a click listener. The tap fetches the user's info through ApiClient and,
 * once a body arrives, shows SendMailDialog addressed to the session's partner id. The hosting
 * context must be an RxAppCompatActivity, since the dialog is added through its fragment manager.
 */
package app.chat.balloon

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.core.AppHolder
import app.core.SessionStore
import app.friend.SendMailDialog
import common.launchWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import app.common.ApiClient
import util.maskEmail

class DisconnectBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit,
) : BaseChatBalloon(parentView, ViewIds.disconnectBalloon, notifyDataSetChanged) {
    private val messageText = parentView.findViewById<TextView>(ViewIds.textViewDisconnect)!!

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: MessageType): Boolean {
        return MessageType.DISCONNECT == messageType
    }

    /**
     * The message's contents are ignored: every DISCONNECT balloon shows the same text, built from
     * the current SessionStore email passed through maskEmail.
     */
    fun bindMessage(message: Message) {
        val text = SpannableString(
            String.format(
                AppHolder.application.getString(StringIds.recommendMail),
                SessionStore.email.maskEmail(),
            ),
        )
        // Spans the whole string, from 0 to its length, so all of it is underlined.
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        messageText.text = text

        messageText.setOnClickListener { showSendMailDialog(it) }
    }

    private fun showSendMailDialog(view: View) {
        CoroutineScope(Dispatchers.Main).launchWithContext(layout.context) {
            val userResponse = ApiClient.apiService.getUserInfo()
            // When the response has no body, the tap has no visible effect.
            userResponse.body()?.let {
                val dialog = SendMailDialog()
                dialog.userId = SessionStore.getPartnerId()
                dialog.user = it
                (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
                    .add(dialog, "SendMailDialog")
                    .commit()
            }
        }
    }
}
