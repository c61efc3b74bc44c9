/*
 * Shows a points-costing "send mail" dialog for a chosen user and sends the typed text to the
 * server. Set user and userId before showing it: onViewCreated fills the point balance and wires
 * the buttons, or dismisses at once when user is null. Sending goes send click, then validation,
 * then a confirm alert, then onConfirmSend, then sendContent, which calls the API in a coroutine.
 * Only a non-null response body leads to a toast, a FriendAddedEvent carrying the reduced balance,
 * and dismissal.
 */
package app.friend

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import app.common.InputValidator
import common.launchWithContext
import app.dialog.LayoutDialogFragment
import bus.RxBus
import event.FriendAddedEvent
import kr.pelvara.common.friend.MessageForm
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.utils.showToast
import java.text.NumberFormat

class SendMailDialog :
    LayoutDialogFragment() {
    
    /**
     * Target of the message; sendContent force-unwraps it, so it must be set whenever user is.
     */
    var userId: Long? = null
    var user: RanchatUserDto? = null
    
    init {
        // Set in init so the layout id is known before LayoutDialogFragment inflates the view.
        setLayoutId(LayoutIds.dialog_send_mail)
    }
    
    private fun onCancelClick(v: View) {
        dismiss()
    }
    
    /**
     * Returns silently on empty input. With too few points it shows only a toast; for example
     * point 9 is below 10, so no confirmation is shown.
     */
    private fun onSendClick(v: View) {
        val content: String = requireView().findViewById<EditText>(ViewIds.edit_text_content).text.toString()
        if (InputValidator.isEmpty(content)) return
        
        // Sending a mail costs this many points
        val requiredPoint = 10
        if (user!!.point < requiredPoint) {
            val context: Context = requireContext()
            showToast(context, StringIds.not_enough_points)
            return
        }
        
        AlertDialog
            .Builder(requireContext())
            .setTitle(StringIds.send_mail)
            .setMessage(StringIds.send_mail_confirm)
            .setPositiveButton(StringIds.confirm) { dialog, which ->
                onConfirmSend(content, dialog, which)
            }
            .setNegativeButton(StringIds.cancel, null)
            .show()
    }
    
    /**
     * Only the captured content is used; dialog and which come from the positive-button listener
     * signature.
     */
    private fun onConfirmSend(content: String, dialog: DialogInterface, which: Int) {
        sendContent(content)
    }
    
    private fun sendContent(content: String) {
        val context = requireContext()
        launchWithContext(context) {
            val apiService = ApiClient.apiService
            val request = MessageForm(userId!!, content)
            val response = apiService.sendMessage(request)
            val body = response.body()
            if (body != null) {
                
                val context = requireContext()
                showToast(context, StringIds.mail_sent)
                RxBus.getInstance().post(FriendAddedEvent(
                    user!!.point - 10
                ))
                dismiss()
            }
        }
    }
    
    override fun onViewCreated(v: View, state: Bundle?) {
        super.onViewCreated(v, state)
        if (user == null) {
            dismiss()
            return
        }
        
        // NumberFormat uses the default locale, so 1234 shows as "1,234" in an English locale.
        requireView().findViewById<TextView>(ViewIds.text_view_point).text = NumberFormat.getInstance().format(user!!.point)
        requireView().findViewById<TextView>(ViewIds.text_view_title).setText(StringIds.send_mail)
        requireView().findViewById<Button>(ViewIds.button_cancel).setOnClickListener(::onCancelClick)
        requireView().findViewById<Button>(ViewIds.button_send).setOnClickListener(::onSendClick)
    }
}
