/*
 * Shows a non-cancelable dialog that checks a phone number with a code. It uses either the
 * server's own SMS endpoints or Firebase phone auth, picked on each click from the authType the
 * server returns from getAuthProperty. onViewCreated wires the text watchers and buttons. A send
 * click requests a code and, once a code is sent, starts a 120-second countdown and sets
 * resendEnabled, which the code field's watcher needs before the verify button turns on. In
 * Firebase mode the verificationId from onCodeSent is paired with the typed code and signed in,
 * and the resulting ID token goes to the server's signIn.
 */
package phoneauth

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.chat.presenter.LayoutIds
import app.chat.presenter.ViewIds
import common.launchWithContext
import app.common.PhoneValidator
import app.common.TextChangeBinder
import app.common.ApiClient
import app.dialog.LayoutDialogFragment
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import kotlinx.coroutines.launch
import kr.pelvara.common.auth.AuthIdTokenRequest
import kr.pelvara.common.auth.AuthType
import kr.pelvara.common.utils.createLoadingDialog
import kr.pelvara.common.utils.showToast
import java.util.concurrent.TimeUnit

class PhoneVerifyDialog: LayoutDialogFragment() {
    /**
     * Set by Firebase's onCodeSent and read by onVerifyClick; while it is null, a Firebase-mode
     * verify click does nothing.
     */
    var verificationId: String? = null
    /**
     * Cleared when a send starts and set only once a code has been sent, so the verify button can
     * only turn on from code-field edits made after that.
     */
    var resendEnabled: Boolean = false
    /**
     * Seconds of the countdown already shown; reset to 0 on each send and compared with 120 in
     * updateCountdown.
     */
    var times: Int = 0
    /**
     * Wall-clock milliseconds of the back press that armed the exit; the initial 0 means the first
     * press always arms it.
     */
    var lastBackPressTime = 0L

    init {
        setLayoutId(LayoutIds.dialogPhoneVerify)
    }

    /**
     * Hands the credential to FirebaseAuth and routes the result to handleSignInResult through a
     * listener tied to the activity's lifecycle.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential, onFinished: (() -> Unit)? = null, onFailure: ((Exception) -> Unit)? = null) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                handleSignInResult(task, onFinished, onFailure)
            }
    }

    /**
     * On failure, a wrong-code exception gets its own toast, and both callbacks run only when the
     * task carries an exception. On success the user's ID token is fetched with forceRefresh true,
     * and onIdTokenResult takes over.
     */
    private fun handleSignInResult(task: com.google.android.gms.tasks.Task<AuthResult>, onFinished: (() -> Unit)? = null, onFailure: ((Exception) -> Unit)? = null) {
        if (!task.isSuccessful) {
            if (task.exception is FirebaseAuthInvalidCredentialsException) {
                context?.let { showToast(it, "인증코드를 잘못 입력했습니다") }
            }
            task.exception?.let {
                onFinished?.invoke()
                onFailure?.invoke(it)
            }

            return
        }

        val user: FirebaseUser? = task.result?.user
        user?.getIdToken(true)
            ?.addOnCompleteListener { tokenTask ->
                onIdTokenResult(tokenTask, onFinished, onFailure)
            }
    }

    /**
     * Uses the same failure handling as handleSignInResult but with a general toast; on success
     * the token string is taken from the result and sent to the server.
     */
    private fun onIdTokenResult(task: com.google.android.gms.tasks.Task<GetTokenResult>, onFinished: (() -> Unit)? = null, onFailure: ((Exception) -> Unit)? = null) {
        if (!task.isSuccessful) {
            context?.let { showToast(it, "인증에 실패했습니다") }

            task.exception?.let {
                onFinished?.invoke()
                onFailure?.invoke(it)
            }
            return
        }

        val idToken = task.result?.token!!
        // Sign-in runs in the dialog's scope. Here onFinished closes the loading dialog before
        // this dialog is dismissed; a refused sign-in leaves it open.
        launch {
            // Sign-in counts as accepted whenever the server's response has a body; the body's
            // contents are not inspected.
            val signedIn = ApiClient.apiService.signIn(AuthIdTokenRequest(idToken)).body() != null
            onFinished?.invoke()
            if (signedIn) dismiss()
        }

    }

    // 1초 뒤에 남은 시간을 갱신한다
    private fun scheduleCountdownTick() {
        // The timer view is made visible on every tick, so the first call after a send is what
        // makes it appear, one second before the first text update.
        view?.findViewById<TextView>(ViewIds.textTimer)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.textTimer)?.postDelayed({ updateCountdown() }, 1000L)
    }

    /**
     * Renders the remaining time as mm:ss, then either re-arms itself through
     * scheduleCountdownTick or, at the end, re-enables sending. Example: times 45 gives 75 s,
     * shown as 01:15. The first tick shows 02:00 and the last shows 00:01, after which times
     * reaches 120 and the chain stops. If the view is gone, the let block is skipped and the chain
     * ends.
     */
    private fun updateCountdown() {
        view?.findViewById<TextView>(ViewIds.textTimer)?.let {
            val remainSecond = 120 - times

            it.text = String.format("%02d:%02d", remainSecond / 60, remainSecond % 60)
            times++

            if (times >= 120) {
                requireView().findViewById<Button>(ViewIds.buttonSendCode).isEnabled = true
            } else {
                scheduleCountdownTick()
            }
        }
    }

    // 2초 안에 뒤로 버튼을 두 번 누르면 앱을 종료한다
    private fun onBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back counts, so one press is not handled twice through its down and
        // up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                lastBackPressTime = System.currentTimeMillis()
                showToast(requireActivity(), "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.")
            } else {
                // finishAffinity closes this activity and the ones below it in the same task.
                ActivityCompat.finishAffinity(requireActivity())
            }
        }
        // Returning false leaves the event unconsumed; because cancel is turned off in
        // onViewCreated, back still does not close the dialog.
        return false
    }

    private fun onSendCodeClick(v: View) {
        // The button is disabled before the request so repeated taps cannot send several codes.
        // resendEnabled stays false until a code is sent, which keeps the verify button off; each
        // send counts down the whole 120 s again.
        requireView().findViewById<Button>(ViewIds.buttonSendCode).isEnabled = false
        resendEnabled = false
        times = 0

        launch {
            // A missing body ends the coroutine here, before any code is sent.
            val property = ApiClient.apiService.getAuthProperty().body() ?: return@launch

            // The two authType checks are separate ifs, so a type that is neither value sends
            // nothing.
            if (property.authType == AuthType.sms) {
                val phone = requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)!!.text.toString()
                // The digits go to the server as typed, without the +82 rewrite used in Firebase
                // mode.
                val resp = ApiClient.apiService.sendCode(phone)
                if (resp.body() != null) {
                    context?.let { showToast(it, "인증코드가 전송되었습니다") }
                    scheduleCountdownTick()
                    requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.isFocusableInTouchMode = true
                    requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.requestFocus()
                    resendEnabled = true
                } else {
                    context?.let { showToast(it, "잘못된 전화번호 입니다.", Toast.LENGTH_LONG) }
                    // The event log runs in its own coroutine, so the send button is re-enabled
                    // without waiting for it.
                    launch {
                        ApiClient.apiService.logEvent(mapOf("type" to "phone auth", "error" to "sms error"))
                    }
                    requireView().findViewById<Button>(ViewIds.buttonSendCode)!!.isEnabled = true
                }
            }

            if (property.authType == AuthType.firebase) {
                // 앞자리 0을 빼고 국가번호를 붙인다
                val phoneNumber = "+82" + requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)!!.text.drop(1)

                // Example: 01012345678 becomes +821012345678. The 120-second timeout matches the
                // countdown length in updateCountdown.
                val options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                    .setPhoneNumber(phoneNumber)
                    .setTimeout(120, TimeUnit.SECONDS)
                    .setActivity(requireActivity())
                    .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        // Stores the verificationId that onVerifyClick needs and unlocks the code
                        // field with the same UI steps as the SMS branch.
                        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                            super.onCodeSent(verificationId, token)
                            context?.let { showToast(it, "인증코드가 전송되었습니다") }
                            scheduleCountdownTick()
                            requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.isFocusableInTouchMode = true
                            requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.requestFocus()
                            this@PhoneVerifyDialog.verificationId = verificationId
                            resendEnabled = true
                        }

                        // Firebase can finish verification without the user typing, for example by
                        // reading the SMS. The code, when present, is copied into the field, and
                        // sign-in starts at once behind a loading dialog.
                        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                            credential.smsCode?.let {
                                requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.setText(it)
                            }
                            val dialog = createLoadingDialog(requireContext())
                            signInWithPhoneAuthCredential(credential, onFinished = { dialog.dismiss() })
                        }

                        // Firebase's message is added to the toast and logged, with "empty" logged
                        // when there is none; the send button is enabled again for another try.
                        override fun onVerificationFailed(e: FirebaseException) {
                            context?.let { showToast(it, "잘못된 전화번호 입니다 " + e.message, Toast.LENGTH_LONG) }
                            launch {
                                ApiClient.apiService.logEvent(mapOf("type" to "phone auth", "error" to (e.message ?: "empty")))
                            }
                            requireView().findViewById<Button>(ViewIds.buttonSendCode)!!.isEnabled = true
                        }
                    })
                    .build()
                // Only starts the request; each outcome arrives through the callbacks above.
                PhoneAuthProvider.verifyPhoneNumber(options)
            }

        }

    }

    /**
     * Fetches authType from the server again on every click instead of reusing the value from the
     * send.
     */
    private fun onVerifyClick(v: View) {
        launchWithContext(requireContext()) {
            val property = ApiClient.apiService.getAuthProperty().body() ?: return@launchWithContext

            if (property.authType == AuthType.firebase) {
                // Without a prior onCodeSent there is no verificationId, and the click does
                // nothing.
                if (verificationId != null) {
                    val dialog = createLoadingDialog(requireContext())
                    val phoneCredential = PhoneAuthProvider.getCredential(verificationId!!, requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.text.toString())
                    // The sign-in chain closes the loading dialog through onFinished.
                    signInWithPhoneAuthCredential(phoneCredential, onFinished = { dialog.dismiss() })
                }
            }

            if (property.authType == AuthType.sms) {
                val phone = requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)!!.text.toString()
                val code = requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)!!.text.toString()
                // Any response with a body is taken as a match and closes the dialog; otherwise
                // the dialog stays open for another try.
                val resp = ApiClient.apiService.verifyCode(phone, code)
                if (resp.body() != null) {
                    dismiss()
                } else {
                    context?.let { showToast(it, "인증에 실패했습니다") }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel is turned off on both the fragment and its Dialog, and outside touches are
        // ignored, so the dialog closes through the dismiss calls in this class.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener{ dialog, keyCode, event -> onBackKey(dialog, keyCode, event) }

        // Strips non-digits from the phone field. When filtering changed the text, the cleaned
        // digits replace it with the cursor at the end; otherwise the send button follows
        // PhoneValidator. Example: "010-1234" is rewritten as "0101234", while input with no
        // digits at all skips the rewrite and only updates the button.
        TextChangeBinder.bind(view.findViewById<EditText>(ViewIds.editTextPhoneNumber)) { s ->
            val text = s.filter { it.isDigit() }
            if (text != s && text.isNotEmpty()) {
                requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)!!.setText(text)
                requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)!!.setSelection(text.length)
            } else {
                requireView().findViewById<Button>(ViewIds.buttonSendCode)!!.isEnabled = s.isNotEmpty() && PhoneValidator.isValid(s)
            }
        }

        view.findViewById<Button>(ViewIds.buttonSendCode)!!.setOnClickListener { onSendCodeClick(it) }

        // The verify button needs a non-blank code and resendEnabled, which is read at each edit.
        TextChangeBinder.bind(view.findViewById<EditText>(ViewIds.editTextVerifyCode)) { s ->
            requireView().findViewById<Button>(ViewIds.buttonVerify)!!.isEnabled = !s.trim().isEmpty() && resendEnabled
        }

        view.findViewById<Button>(ViewIds.buttonVerify)!!.setOnClickListener { onVerifyClick(it) }
    }

    companion object
}
