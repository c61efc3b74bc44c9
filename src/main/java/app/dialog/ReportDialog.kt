/*
 * Reports the item whose id was given to setReportId. The user picks a reason from a radio group,
 * and a free-text field appears only for the "direct" option. Checking any of the five reason
 * buttons enables the report button, and the checked button's tag becomes the report type. Taps
 * are throttled and checked before the request is sent through the API in the view lifecycle's
 * scope, and success closes the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.lifecycleScope
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import common.launchWithContext
import com.jakewharton.rxbinding4.view.clicks
import app.common.InputValidator
import kr.pelvara.common.utils.showToast
import java.util.concurrent.TimeUnit

class ReportDialog : SheetFragment() {

    /**
     * Stays null until setReportId is called, and while it is null a report tap sends nothing.
     */
    private var reportId: Long? = null

    init {
        setLayoutId(LayoutIds.dialogReport)
    }

    fun getReportId(): Long? = reportId

    fun setReportId(id: Long?) {
        reportId = id
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The free-text reason is only shown for the "direct" option
        requireView().findViewById<RadioGroup>(ViewIds.radioGroupReason).setOnCheckedChangeListener { group, checkedId ->
            val tvReasonDirect = requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonDirect)
            val etReasonDirect = requireView().findViewById<EditText>(ViewIds.editTextReason)

            // The comparison uses the button's view id, which is the same value the group reports
            // as checkedId.
            if (checkedId == tvReasonDirect.id) {
                etReasonDirect.visibility = View.VISIBLE
            } else {
                etReasonDirect.visibility = View.GONE
            }
        }

        // All five listeners run on both check and uncheck, but each only sets enabled to true, so
        // the button stays enabled once any reason has been picked.
        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonFirst).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<Button>(ViewIds.buttonReport).isEnabled = true
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonSecond).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<Button>(ViewIds.buttonReport).isEnabled = true
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonDirect).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<Button>(ViewIds.buttonReport).isEnabled = true
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonFourth).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<Button>(ViewIds.buttonReport).isEnabled = true
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonFifth).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<Button>(ViewIds.buttonReport).isEnabled = true
        }

        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener {
            dismiss()
        }

        // Repeated taps on the report button within 1.5 seconds are ignored
        requireView().findViewById<View>(ViewIds.buttonReport).clicks()
            .throttleFirst(1500L, TimeUnit.MILLISECONDS)
            .subscribe {

                val rg = requireView().findViewById<RadioGroup>(ViewIds.radioGroupReason)
                // The checked button's tag must be a String, because it becomes the type sent to
                // the API. The report button is enabled only after a reason is checked, so a
                // checked id is expected here.
                val type = dialog!!.findViewById<View>(rg.checkedRadioButtonId).tag as String
                // This text is read for every type and sent unchanged; for preset reasons the
                // field is hidden but keeps any text typed earlier.
                val reason = requireView().findViewById<EditText>(ViewIds.editTextReason).text.toString()

                if (type == "DIRECT" && InputValidator.isBlank(reason)) {
                    showToast(requireContext(), StringIds.reportReasonRequired, Toast.LENGTH_LONG)
                    return@subscribe
                }

                // With a null reportId the tap ends silently, with no request and no toast.
                reportId?.also { id ->
                    viewLifecycleOwner.lifecycleScope.launchWithContext(requireContext()) {
                        val report = ApiClient.apiService.report(id, type, reason)
                        // The toast and dismiss happen only when report.body() is non-null. Otherwise
                        // the dialog stays open for another try.
                        report.body()?.also {
                            showToast(requireContext(), StringIds.reportSent, Toast.LENGTH_LONG)
                            dismiss()
                        }
                    }
                }

            }
    }
}
