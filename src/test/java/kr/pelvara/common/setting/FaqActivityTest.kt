/*
 * Robolectric tests for the FAQ screen, driven against the server held by the `SignedIn` rule. The
 * first test seeds FAQ entries on that server, waits for the RecyclerView to bind them, and checks
 * that tapping a title toggles the answer text and the arrow drawable. The second test opens the
 * feedback dialog. It checks that a blank message is not sent, and that a real one reaches the
 * server with a separator and device lines appended.
 */
package kr.pelvara.common.setting

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.SignedIn
import app.chat.presenter.R
import app.chat.presenter.ViewIds
import app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FaqActivityTest {
    @get:Rule
    val signedIn = SignedIn(0)
    private val server get() = signedIn.server

    /**
     * Lazy, so the activity is built only when a test first touches it, after the test has already
     * seeded `server.faqs`.
     */
    private val activity by lazy { Robolectric.buildActivity(FaqActivity::class.java).setup().get() }

    @Test
    fun faqRowsFromTheServerExpandAndCollapse() {
        server.faqs += listOf("How do points work?" to "You get points daily.", "Is it free?" to "Mostly.")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_faq)
        // Rows load asynchronously, so the test waits until both seeded entries are bound.
        idleUntil { list.childCount == 2 }
        val row = list.getChildAt(0)
        val content = row.findViewById<TextView>(R.id.tv_faq_content)
        val arrow = row.findViewById<ImageView>(R.id.iv_faq_expand)
        assertEquals("How do points work?", row.findViewById<TextView>(R.id.tv_faq_title).text.toString())
        assertEquals(View.GONE, content.visibility)
        assertEquals(R.drawable.ic_expand_more, shadowOf(arrow.drawable).createdFromResId)

        row.findViewById<View>(R.id.rl_faq_title).performClick()
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals("You get points daily.", content.text.toString())
        assertEquals(R.drawable.ic_expand_less, shadowOf(arrow.drawable).createdFromResId)
        // Rebinding the same holder to position 1 shows that row collapsed. Rebinding it to 0 and
        // clicking then collapses, so the expanded state is kept per position rather than per
        // view.
        val holder = list.getChildViewHolder(row) as FaqActivity.FaqAdapter.FaqViewHolder
        (list.adapter as FaqActivity.FaqAdapter).bindViewHolder(holder, 1)
        assertEquals(View.GONE, content.visibility)
        (list.adapter as FaqActivity.FaqAdapter).bindViewHolder(holder, 0)
        row.findViewById<View>(R.id.rl_faq_title).performClick()
        assertEquals(View.GONE, content.visibility)
    }

    @Test
    fun feedbackSendsTextWithDeviceLinesAndIgnoresBlank() {
        activity.findViewById<TextView>(R.id.tv_ask_to_question).performClick()
        lateinit var dialog: DialogFragment
        // The dialog is captured inside `also` while the predicate polls, because it appears only
        // after the click's posted work runs.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("FeedbackDialog")?.also { dialog = it as DialogFragment } != null }
        val text = dialog.requireView().findViewById<EditText>(ViewIds.editTextFeedback)
        val send = dialog.requireView().findViewById<View>(ViewIds.buttonSend)
        assertFalse(send.isEnabled)
        // Whitespace alone enables the button, but the send below must neither dismiss the dialog
        // nor reach the server.
        text.setText("   ")
        assertTrue(send.isEnabled)
        send.performClick()
        // A predicate that is always true just runs one idle pass, so any posted send would have
        // happened by the assertions.
        idleUntil { true }
        assertTrue(dialog.isAdded)
        assertTrue(server.feedbacks.isEmpty())

        text.setText(" It crashes ")
        send.performClick()
        idleUntil { !dialog.isAdded }
        // The posted text is the trimmed message (" It crashes " becomes "It crashes"), then a
        // 25-dash line, then device lines that include the app version.
        val sent = server.feedbacks.single().lines()
        assertEquals("It crashes", sent[0])
        assertEquals("-------------------------", sent[1])
        assertTrue(sent.contains("App Version : 1.0"))
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())
    }
}
