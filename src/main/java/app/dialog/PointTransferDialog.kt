/*
 * Runs a dialog for sending points to the user given by userId and nickname, which the caller sets
 * before showing it. On creation it fetches the user's own info to learn the point balance, and
 * only then enables the amount field. Each edit normalizes the amount and gates the transfer
 * button against that balance. A transfer calls transferPoint; when the response has a body, it
 * posts a FriendAddedEvent with the remaining balance, shows a success toast and dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import bus.RxBus
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import event.FriendAddedEvent
import kotlinx.coroutines.launch
import kr.pelvara.common.utils.showToast
import app.common.ApiClient
import app.common.TextChangeBinder
import common.launchWithContext

class PointTransferDialog : LayoutDialogFragment() {
    var userId: Long? = null
    var nickname: String = ""
    /**
     * Stays 0 until the fetch succeeds; while it is 0, the range 1..pointBalance is empty, so no
     * amount enables the transfer button.
     */
    private var pointBalance: Int = 0

    init {
        setLayoutId(LayoutIds.pointTransfer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launch {
            val pointResponse = ApiClient.apiService.getUserInfo()
            pointResponse.body()?.let {
                pointBalance = it.point
                requireView().findViewById<TextView>(ViewIds.textViewPointBalance).text = it.point.toString()
                requireView().findViewById<EditText>(ViewIds.editTextPointAmount).isEnabled = true
            }
        }

        // Keeps the field a plain number and allows transfers only within the balance
        TextChangeBinder.bind(requireView().findViewById<EditText>(ViewIds.editTextPointAmount)) {
            val newValue = it.toIntOrNull()
            // Empty text, or input beyond the Int range such as "9999999999", gives null and
            // resets the field to "0" with the cursor after it.
            if (null == newValue) {
                requireView().findViewById<EditText>(ViewIds.editTextPointAmount).setText("0")
                requireView().findViewById<EditText>(ViewIds.editTextPointAmount).setSelection(1)
                return@bind
            }

            // Rewrites forms such as "007" to "7" and moves the cursor to the end.
            if (it != newValue.toString()) {
                with(requireView().findViewById<EditText>(ViewIds.editTextPointAmount)) {
                    setText(newValue.toString())
                    setSelection(newValue.toString().length)
                }
            }

            requireView().findViewById<Button>(ViewIds.buttonTransfer).isEnabled = newValue in 1..pointBalance
        }

        requireView().findViewById<Button>(ViewIds.buttonTransfer).setOnClickListener(this::transferPoints)
        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener(this::cancelDialog)
    }

    private fun transferPoints(view: View) {
        // toInt relies on the binder above having left a plain number in the field; userId must
        // also be set, or the !! below throws.
        val value = requireView().findViewById<EditText>(ViewIds.editTextPointAmount).text.toString().toInt()

        launchWithContext(requireContext()) {
            val response = ApiClient.apiService.transferPoint(userId!!, value)
            response.body()?.let {
                RxBus.getInstance().post(FriendAddedEvent(pointBalance - value))
                showToast(requireContext(), getString(StringIds.transferSuccess, nickname, value))
                dismiss()
            }
        }
    }

    private fun cancelDialog(view: View) {
        dismiss()
    }
}
