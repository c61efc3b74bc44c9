/*
 * Drives four user dialogs (report, point transfer, gender select, nickname change) inside a
 * Robolectric activity, with a server and signed-in user held by the SignedIn rule. Each test
 * shows a dialog with show(), finds its views by id, changes them and clicks. It then uses
 * idleUntil so background work finishes before it reads the server, the signed-in user, AppPrefs
 * or the latest toast. The report test also relies on wall-clock sleeps around its repeated
 * clicks, so those timings matter.
 */
package app.dialog

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRadioButton
import app.SignedIn
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.collect
import app.idleUntil
import app.show
import common.AppPrefs
import event.FriendAddedEvent
import kr.pelvara.common.Gender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserDialogsTest {
    /**
     * setup() runs the activity through create, start and resume so dialogs can attach; JUnit
     * builds a new test object per test method, so each test gets a fresh activity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = host.get()
    @get:Rule
    val standIn = SignedIn(30)
    private val server = standIn.server

    /**
     * Robolectric records toasts, so the latest toast's text is what the user was last told.
     */
    private fun lastToast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun reportNeedsWordsForDirectIgnoresQuickRepeatsAndSends() {
        val partner = server.addUser("partner", 0)
        val dialog = ReportDialog().apply { setReportId(partner.id) }
        show(activity, dialog)
        val view = dialog.requireView()
        val report = view.findViewById<Button>(ViewIds.buttonReport)
        // Report starts disabled until a report type is picked.
        assertFalse(report.isEnabled)

        // Picking the direct type enables Report and shows the reason field; a click with the
        // reason still empty only toasts that a reason is required.
        view.findViewById<AppCompatRadioButton>(ViewIds.radioButtonDirect).isChecked = true
        assertTrue(report.isEnabled)
        assertEquals(View.VISIBLE, view.findViewById<EditText>(ViewIds.editTextReason).visibility)
        report.performClick()
        assertEquals(activity.getString(StringIds.reportReasonRequired), lastToast())

        view.findViewById<EditText>(ViewIds.editTextReason).setText("rude words")
        report.performClick()
        // This click follows the empty-reason click within a fraction of a second, so it counts as
        // a quick repeat and is dropped; sleeping 300 ms and idling gives any send time to land
        // before checking that none did.
        Thread.sleep(300)
        idleUntil { true }
        assertTrue(server.reports.isEmpty())

        // After 1300 ms more, the click is far enough from the earlier ones to be sent, and the
        // dialog then dismisses itself.
        Thread.sleep(1300)
        report.performClick()
        idleUntil { !dialog.isAdded }
        // Exactly one report reaches the server: type DIRECT with the typed reason, filed against
        // the partner's id.
        assertEquals(listOf("DIRECT" to "rude words"), server.reports.map { it.type to it.reason })
        assertEquals(partner.id, server.reports[0].userId)
        assertEquals(activity.getString(StringIds.reportSent), lastToast())
    }

    @Test
    fun pointTransferKeepsAmountWithinBalanceAndPostsNewBalance() {
        val friend = server.addUser("friend", 0)
        val events = collect(FriendAddedEvent::class.java)
        val dialog = PointTransferDialog().apply { userId = friend.id; nickname = "friend" }
        show(activity, dialog)
        val view = dialog.requireView()
        val amount = view.findViewById<EditText>(ViewIds.editTextPointAmount)
        val transfer = view.findViewById<Button>(ViewIds.buttonTransfer)
        // The amount field stays disabled until the balance has loaded, so the test waits before
        // typing.
        idleUntil { amount.isEnabled }
        assertEquals("30", view.findViewById<TextView>(ViewIds.textViewPointBalance).text.toString())

        // Leading zeros are stripped as the user types, so "007" becomes "7". 7 is within the
        // 30-point balance and enables Transfer; 31 is one over it and disables it.
        amount.setText("007")
        assertEquals("7", amount.text.toString())
        assertTrue(transfer.isEnabled)
        amount.setText("31")
        assertFalse(transfer.isEnabled)

        amount.setText("12")
        transfer.performClick()
        idleUntil { !dialog.isAdded }
        // 12 points move from 30 to the friend. The user keeps 18, and one FriendAddedEvent
        // carrying the new balance of 18 is posted.
        assertEquals(18, standIn.me.point)
        assertEquals(12, friend.point)
        assertEquals(listOf(FriendAddedEvent(18)), events)
        assertEquals(activity.getString(StringIds.transferSuccess, "friend", 12), lastToast())
    }

    @Test
    fun genderSelectPreselectsStoredChoicesAndChargesForAPreference() {
        // Sets 5 points and stored last choices: MALE for the user's own gender and FEMALE as the
        // preference. The dialog reads these AppPrefs keys to preselect its radios.
        standIn.me.point = 5
        AppPrefs.putString("last.gender2", Gender.MALE.name)
        AppPrefs.putString("last.perfer.gender", Gender.FEMALE.name)
        val picks = mutableListOf<Pair<Gender, Gender>>()
        val dialog = GenderSelectDialog().apply { selectionListener = { own, preferred, _ -> picks.add(own to preferred) } }
        show(activity, dialog)
        val view = dialog.requireView()
        assertTrue(view.findViewById<RadioButton>(ViewIds.y2).isChecked)
        assertTrue(view.findViewById<RadioButton>(ViewIds.A2).isChecked)
        assertEquals(View.GONE, view.findViewById<View>(ViewIds.D2).visibility)
        idleUntil { view.findViewById<TextView>(ViewIds.e3).text.toString() == "5" }

        // With only 5 points, the stored FEMALE preference is refused with a toast, and the
        // listener receives nothing.
        view.findViewById<Button>(ViewIds.G).performClick()
        assertEquals(activity.getString(StringIds.N0), lastToast())
        assertTrue(picks.isEmpty())

        // After this radio change the next confirm passes. It delivers MALE to UNKNOWN and writes
        // UNKNOWN back as the last preference.
        view.findViewById<RadioButton>(ViewIds.C2).isChecked = true
        view.findViewById<Button>(ViewIds.G).performClick()
        assertEquals(listOf(Gender.MALE to Gender.UNKNOWN), picks)
        assertEquals(Gender.UNKNOWN.name, AppPrefs.getString("last.perfer.gender", null))

        // With do.not.ask.gender set, a newly shown dialog calls its listener at once with the
        // stored MALE and UNKNOWN, so picks gains a second entry without any click.
        AppPrefs.putBoolean("do.not.ask.gender", true)
        show(activity, GenderSelectDialog().apply { selectionListener = { own, preferred, _ -> picks.add(own to preferred) } })
        assertEquals(Gender.MALE to Gender.UNKNOWN, picks[1])
    }

    @Test
    fun genderSelectNeedsOwnGenderAndLetsAPreferencePassInAFreePeriod() {
        // No points but 30 free seconds, so a countdown text appears starting at 30.
        standIn.me.point = 0
        standIn.me.freeUntilSeconds = 30
        val picks = mutableListOf<Pair<Gender, Gender>>()
        val dialog = GenderSelectDialog().apply { selectionListener = { own, preferred, _ -> picks.add(own to preferred) } }
        show(activity, dialog)
        val view = dialog.requireView()
        val free = view.findViewById<TextView>(ViewIds.h4)
        idleUntil { free.visibility == View.VISIBLE }
        assertEquals(activity.getString(StringIds.b0).format("30"), free.text.toString())
        standIn.me.freeUntilSeconds = 20
        // Pausing and resuming makes the dialog read freeUntilSeconds again, so the countdown
        // jumps to 20; 1.5 s later it has ticked once, to 19.
        host.pause().resume()
        idleUntil { free.text.toString() == activity.getString(StringIds.b0).format("20") }
        Thread.sleep(1500)
        idleUntil { true }
        assertEquals(activity.getString(StringIds.b0).format("19"), free.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(ViewIds.p1).visibility)

        // A confirm with only this choice made is refused with a toast. Only after the next radio
        // is checked too does FEMALE to FEMALE reach the listener, although the user has no
        // points.
        view.findViewById<RadioButton>(ViewIds.A2).isChecked = true
        view.findViewById<Button>(ViewIds.G).performClick()
        assertEquals(activity.getString(StringIds.T0), lastToast())

        view.findViewById<RadioButton>(ViewIds.x2).isChecked = true
        view.findViewById<Button>(ViewIds.G).performClick()
        assertEquals(listOf(Gender.FEMALE to Gender.FEMALE), picks)
        dialog.dismiss()
    }

    @Test
    fun nicknameChangeStripsSpacesSavesAndReports() {
        val names = mutableListOf<String>()
        val dialog = NicknameChangeDialog().apply { nicknameListener = { names.add(it) } }
        show(activity, dialog)
        val view = dialog.requireView()
        val field = view.findViewById<EditText>(ViewIds.Y)
        val save = view.findViewById<Button>(ViewIds.v)
        // Spaces are removed as the user types. A blank entry leaves the field empty with Save
        // disabled, and "new name" becomes "newname".
        field.setText("   ")
        assertEquals("", field.text.toString())
        assertFalse(save.isEnabled)

        field.setText("new name")
        assertEquals("newname", field.text.toString())
        assertTrue(save.isEnabled)
        save.performClick()
        // Saving sets the nickname on the server, passes it to the listener once, and closes the
        // dialog.
        idleUntil { !dialog.isAdded }
        assertEquals("newname", standIn.me.nickname)
        assertEquals(listOf("newname"), names)
    }
}
