package confirm

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.chat.presenter.LayoutIds
import app.chat.presenter.ViewIds
import app.dialog.LayoutDialogFragment

/**
 * Asks yes or no and hands the answer to the listener. No closes the dialog; yes leaves it open,
 * since the listener's work may run in this dialog's scope and ends what it started.
 */
class ConfirmDialogFragment : LayoutDialogFragment() {
    private var onConfirm: ((Boolean) -> Unit)? = null

    init {
        setLayoutId(LayoutIds.confirmDialog)
    }

    fun setOnConfirmListener(listener: (Boolean) -> Unit) {
        onConfirm = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(ViewIds.buttonYes).setOnClickListener { onConfirm?.invoke(true) }
        view.findViewById<Button>(ViewIds.buttonNo).setOnClickListener {
            onConfirm?.invoke(false)
            dismiss()
        }
    }
}
