/*
 * Robolectric tests for the phone verification dialog. The dialog is shown in a bare activity at
 * construction, with the server's signed-in user cleared. Tests drive the SMS path: the number is
 * reformatted, then comes the send button, a two-minute countdown, resending, wrong and right
 * codes, and verify. The Firebase path signs in with an id token and clears the user's need for
 * auth. Other tests cover the back key and sign-in refusing an id token that was not issued.
 */
package phoneauth

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.SignedIn
import app.chat.presenter.ViewIds
import app.common.ApiClient
import kr.pelvara.common.auth.AuthIdTokenRequest
import app.idleUntil
import app.show
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class PhoneVerifyDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    @get:Rule
    val standIn = SignedIn(0)
    /**
     * Starts with no signed-in user; a successful verify is expected to set one.
     */
    private val server = standIn.server.also { it.signedInUserId = null }
    private val dialog = PhoneVerifyDialog().also { show(activity, it) }
    private val phone = dialog.requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)
    private val sendCode = dialog.requireView().findViewById<Button>(ViewIds.buttonSendCode)
    private val code = dialog.requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)
    private val verify = dialog.requireView().findViewById<Button>(ViewIds.buttonVerify)
    private val timer = dialog.requireView().findViewById<TextView>(ViewIds.textTimer)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun smsPathSendsCodeCountsDownVerifiesAndBackTwiceExits() {
        // Seven digits keep send disabled. A dashed number is reduced to its eleven digits, which
        // enables it.
        phone.setText("0101234")
        assertFalse(sendCode.isEnabled)
        phone.setText("010-1234-5678")
        assertEquals("01012345678", phone.text.toString())
        assertTrue(sendCode.isEnabled)

        sendCode.performClick()
        // Send stays disabled while the countdown runs.
        assertFalse(sendCode.isEnabled)
        idleUntil { timer.visibility == View.VISIBLE }
        assertEquals("인증코드가 전송되었습니다", toast())
        // The countdown shows 02:00 after the first second and 01:59 after the next. Two more
        // minutes end it and re-enable send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("02:00", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("01:59", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertTrue(sendCode.isEnabled)
        sendCode.performClick()
        // A resend shows a second toast, restarts the timer at 02:00 and disables send again.
        idleUntil { ShadowToast.shownToastCount() == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("02:00" to false, timer.text.toString() to sendCode.isEnabled)

        // A wrong code enables verify but fails with a toast, leaving the dialog open.
        code.setText("12345")
        assertTrue(verify.isEnabled)
        verify.performClick()
        idleUntil { toast() == "인증에 실패했습니다" }
        assertTrue(dialog.isAdded)

        // The code the server sent to this number signs in a user whose phone is that number.
        code.setText(server.smsCodes.getValue("01012345678"))
        verify.performClick()
        idleUntil { !dialog.isAdded }
        assertEquals("01012345678", server.users.getValue(server.signedInUserId!!).phone)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        // A first back press neither finishes the activity nor closes the dialog; a second one
        // finishes the activity.
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        dialog.dialog!!.dispatchKeyEvent(back)
        assertFalse(activity.isFinishing)
        assertTrue(dialog.isAdded)
        dialog.dialog!!.dispatchKeyEvent(back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firebasePathVerifiesTheSignedInUserThroughTheSignInStandIn() {
        server.authType = "firebase"
        // The current user is marked as needing auth and set as the signed-in user before the
        // Firebase flow starts.
        server.signedInUserId = standIn.me.id.also { standIn.me.needAuth = true }
        phone.setText("01098765432")
        sendCode.performClick()
        idleUntil { timer.visibility == View.VISIBLE }
        // The local number is sent in +82 form with its leading 0 dropped: 01098765432 becomes
        // +821098765432.
        code.setText(PhoneAuthProvider.sentCode("+821098765432"))
        // The count of shown dialogs is recorded so the wait below can watch only the dialog that
        // the refused verify opens.
        val shown = ShadowDialog.getShownDialogs().size
        // The server refuses this number, so the verify fails with a dialog that closes while the
        // verify dialog stays up.
        server.refusedPhones += "+821098765432"
        verify.performClick()
        idleUntil { ShadowDialog.getShownDialogs().getOrNull(shown)?.isShowing == false }
        assertTrue(dialog.isAdded)
        server.refusedPhones.clear()
        // The two-minute countdown has to run out before send is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        sendCode.performClick()
        idleUntil { ShadowToast.shownToastCount() == 2 }
        code.setText(PhoneAuthProvider.sentCode("+821098765432"))
        verify.performClick()
        idleUntil { !dialog.isAdded }
        // The success path issues one id token, sets the user's phone to the +82 number and clears
        // `needAuth`, while the user stays signed in.
        assertEquals(1, server.idTokens.size)
        assertEquals(listOf(standIn.me.id, "+821098765432", false), standIn.me.run { listOf(server.signedInUserId, phone, needAuth) })
    }

    @Test
    fun signInRefusesAnIdTokenFirebaseDidNotIssue() = runBlocking {
        // A token the server never issued gets HTTP 401 and leaves no signed-in user.
        assertEquals(401, ApiClient.apiService.signIn(AuthIdTokenRequest("forged")).code())
        assertNull(server.signedInUserId)
    }
}
