/*
 * Collects free-text feedback, keeps the send button enabled only while the field holds text, and
 * posts the trimmed message with a block of build and session details to the API. Both click
 * handlers find views through requireView, so they rely on the view built in onViewCreated. The
 * request runs inside launchWithContext using the dialog's context, and dismissal happens there.
 */
package app.dialog

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import app.common.TextChangeBinder
import app.core.SessionStore
import common.launchWithContext
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.getAppVersion

class FeedbackDialog : LayoutDialogFragment() {

    init {
        setLayoutId(LayoutIds.dialogFeedback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val feedback = requireView().findViewById<EditText>(ViewIds.editTextFeedback)

        // The callback gets the current text, so whitespace-only input still enables the button;
        // onSendClicked trims and checks again for that reason.
        TextChangeBinder.bind(feedback) {
            requireView().findViewById<Button>(ViewIds.buttonSend).isEnabled = it.isNotEmpty()
        }

        requireView().findViewById<Button>(ViewIds.buttonSend).setOnClickListener {
            // The dialog itself is passed in, and the handler reads every view through that
            // reference.
            onSendClicked(this, it)
        }
        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener {
            onCancelClicked(this, it)
        }
    }

    private fun onCancelClicked(dialog: FeedbackDialog, it: View) {
        dialog.dismiss()
    }

    private fun onSendClicked(dialog: FeedbackDialog, view: View) {
        val feedback = dialog.requireView().findViewById<EditText>(ViewIds.editTextFeedback)
        // With input such as "   ", trimming leaves an empty string, so the next line returns
        // before any request even though the button was enabled.
        val text = feedback.text.toString().trim()
        if (text.isBlank()) return

        // Device details appended below the user's message
        val signature = """
                            
                            -------------------------
                            
                            App Version : ${getAppVersion(dialog.context!!)}
                            Device : ${Build.DEVICE}
                            User Key : ${SessionStore.userKey()}
                            OS : ${Build.VERSION.SDK_INT}
                            MANUFACTURER : ${Build.MANUFACTURER}
                            """.trimIndent()

        dialog.launchWithContext(dialog.requireContext()) {

                // The signature is joined with no separator of its own, so only its own leading
                // line break keeps it apart from the message.
                val newFeedback = text + signature
                val response = ApiClient.apiService.sendFeedback(newFeedback)
                // The dialog closes only when response.body() is non-null. Otherwise the typed text
                // stays in place.
                response.body()?.also {
                    showToast(dialog.requireContext(), StringIds.feedbackSent, Toast.LENGTH_SHORT)
                    dialog.dismiss()
                }
        }
    }

}
