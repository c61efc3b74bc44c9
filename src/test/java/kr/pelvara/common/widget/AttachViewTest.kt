/*
 * Robolectric tests for the attach panel inside the chatting screen. Each test builds a chatting
 * activity against the `SignedIn` server and destroys it afterwards. Helpers click panel items and
 * idle the main looper so posted work finishes before the assertions. The tests cover panel sizing
 * and back handling, the storage permission explainer before the gallery opens, and the policy
 * links. They also cover the face and voice talk flows, which charge points, create a talk room on
 * the server and start the call activity.
 */
package kr.pelvara.common.widget

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.SignedIn
import app.chat.presenter.R
import app.dialog.ListDialogFragment
import app.idleUntil
import chatroom.RoomAdapter
import common.AppPrefs
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.twilio.TwilioVideoActivity
import kr.pelvara.common.twilio.TwilioVoiceActivity
import org.junit.After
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
import permission.PermissionRequestDialog

@RunWith(RobolectricTestRunner::class)
class AttachViewTest {
    @get:Rule
    val signedIn = SignedIn(100)
    private val server get() = signedIn.server
    /**
     * Built once per test instance, so every test gets its own activity; `close` destroys it.
     */
    private val controller = Robolectric.buildActivity(ChattingActivity::class.java).setup()
    private val activity get() = controller.get()
    private val attachView get() = activity.findViewById<AttachView>(R.id.attach_view)

    @After
    fun close() {
        controller.destroy()
    }

    /**
     * Runs every task already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after the click so dialogs or intents it posts exist before the caller looks for them.
     */
    private fun tap(id: Int) {
        attachView.findViewById<View>(id).performClick()
        idle()
    }

    private fun fragment(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)

    /** The call type list of the panel's call action; index 0 is face talk, 1 voice talk. */
    private fun callType(index: Int): View {
        // Granting audio and camera first lets the tap reach the call type list instead of a
        // permission prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // The panel must be sized before its items are tapped; the other tests size it the same
        // way before clicking.
        attachView.setMinScreenHeight(100)
        tap(R.id.layout_call)
        val list = (fragment("CallTypeSelectDialog") as ListDialogFragment<*>).requireView().findViewById<ListView>(R.id.list_view)
        list.performItemClick(null, index, 0)
        // Index 0 leads to the face talk description sheet and any other index to the voice talk
        // one.
        val tag = if (index == 0) "twilioFacetalkDescriptionDialog" else "twilioVoiceTalkDescriptionDialog"
        idleUntil { fragment(tag)?.view != null }
        return fragment(tag)!!.requireView()
    }

    @Test
    fun panelIsSizedOnceLaidOutThenOpensClosesAndToggles() {
        // Opening before `setMinScreenHeight` leaves the height at 0, because the panel is not
        // sized yet.
        attachView.open()
        assertEquals(0, attachView.layoutParams.height)
        // Sizing gives the top and bottom rows the same positive height.
        attachView.setMinScreenHeight(100)
        val row = attachView.findViewById<View>(R.id.layout_attach_row_top).layoutParams.height
        assertTrue(row > 0)
        assertEquals(row, attachView.findViewById<View>(R.id.layout_attach_row_bottom).layoutParams.height)

        attachView.open()
        // An open panel is two rows tall, allowing up to 1 px more for rounding.
        assertTrue(attachView.layoutParams.height - 2 * row in 0..1)
        // `handleBack` returns true when it closed the panel and false when it was already closed,
        // so the caller can fall through to normal back handling.
        assertTrue(attachView.handleBack())
        assertEquals(0, attachView.layoutParams.height)
        assertFalse(attachView.handleBack())
        activity.findViewById<View>(R.id.button_attach).performClick()
        assertTrue(attachView.layoutParams.height > 0)
        attachView.toggle()
        assertEquals(0, attachView.layoutParams.height)
    }

    @Test
    fun missingPermissionIsExplainedBeforeTheGalleryOpens() {
        attachView.setMinScreenHeight(100)
        tap(R.id.layout_gallery)
        // Without storage permission nothing is started; an explainer dialog is shown first.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        val dialog = fragment("permissionRequestDialog") as PermissionRequestDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(R.id.layout_gallery)
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaPickActivity::class.java.name, gallery.intent.component!!.className)
        // Once permission is granted the gallery picker is started for a result with request code
        // 0.
        assertEquals(0, gallery.requestCode)
    }

    @Test
    fun policyTextLinksTheTermsAndThePrivacyPolicy() {
        attachView.setMinScreenHeight(100)
        val text = attachView.findViewById<TextView>(R.id.text_policy)
        val spanned = text.text as Spanned
        // Spans are sorted by start offset so the list follows the order of the text, terms first.
        val links = spanned.getSpans(0, text.length(), ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertEquals(listOf("Terms of Use", "Privacy Policy"), links.map { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) })
        // Index 1 is the privacy link after the sort.
        links[1].onClick(text)
        assertEquals("https://policy.example/policy/privacy-last.html", shadowOf(activity).nextStartedActivity.dataString)
        tap(R.id.button_close_notice)
        assertEquals(View.GONE, attachView.findViewById<View>(R.id.layout_notice).visibility)
    }

    @Test
    fun faceTalkPaysForARoomTellsThePartnerAndStartsTheCall() {
        // A stored session id that the server also lists as open.
        AppPrefs.putString("session.id", "s1")
        server.openSessions += "s1"
        val sheet = callType(0)
        // The sheet shows the user's 100 points with no top-up, and 50 is below that, so the
        // not-enough notice stays hidden.
        assertEquals("100", sheet.findViewById<TextView>(R.id.text_point).text.toString())
        assertEquals("A face talk room costs 50 points.", sheet.findViewById<TextView>(R.id.text_description).text.toString())
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.text_not_enough_point).visibility)
        // Confirming creates one talk room and charges 100 − 50 = 50 points. It also starts the
        // video call with that room and a token, and adds a face talk message to the chat list.
        sheet.findViewById<View>(R.id.button_confirm).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val call = shadowOf(activity).nextStartedActivity
        val room = server.talkRooms.single()
        assertEquals(TwilioVideoActivity::class.java.name, call.component!!.className)
        assertEquals(room, call.getStringExtra("twilio.room.name"))
        assertFalse(call.getStringExtra("twilio.access.token").isNullOrEmpty())
        assertEquals(50, signedIn.me.point)
        val adapter = activity.findViewById<ListView>(R.id.list_view_messages).adapter as RoomAdapter
        assertEquals(MessageType.ME_FACE_TALK, adapter.items.last().type)
        // The partner is told by a chat post whose content is the room name, and it arrives
        // asynchronously.
        idleUntil { server.chatPosts.isNotEmpty() }
        assertEquals(room, server.chatPosts.single().content)
    }

    @Test
    fun voiceTalkNeedsEnoughPointsThenStartsTheCall() {
        // 10 points is below the 30 a voice room costs, so the sheet shows the notice and disables
        // join.
        signedIn.me.point = 10
        val poor = callType(1)
        assertEquals(View.VISIBLE, poor.findViewById<View>(R.id.text_not_enough_point).visibility)
        assertFalse(poor.findViewById<View>(R.id.button_join).isEnabled)
        poor.findViewById<View>(R.id.button_close).performClick()
        idle()

        // Back to 100 points, so joining should leave 100 − 30 = 70.
        signedIn.me.point = 100
        val sheet = callType(1)
        assertEquals("A voice talk room costs 30 points.", sheet.findViewById<TextView>(R.id.text_description).text.toString())
        sheet.findViewById<View>(R.id.button_join).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(TwilioVoiceActivity::class.java.name, call.component!!.className)
        assertEquals(server.talkRooms.single(), call.getStringExtra("twilio.room.name"))
        assertEquals(70, signedIn.me.point)
    }
}
