/*
 * Each test shows a dialog fragment through DialogUtils on a plain AppCompatActivity, checks the
 * fragment's content, then checks the link or pick it makes and that it closes.
 */
package app.dialog

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.DialogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogFragmentsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun show(fragment: androidx.fragment.app.DialogFragment) {
        // Idling runs the fragment transaction, so requireView works afterwards.
        DialogUtils.addDialogFragment(activity, fragment, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreementLinksBothPhrasesAndAgreeDismisses() {
        val fragment = AgreementFragment()
        show(fragment)
        val text = fragment.requireView().findViewById<TextView>(ViewIds.policyText).text as Spanned
        val sentence = activity.getString(StringIds.agreePrivatePolicy)
        // Sorted by start, the spans must cover the terms-of-service and privacy-policy texts in
        // the order they appear in the sentence, whichever of the two comes first.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        val ranges = spans.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
        assertEquals(listOf(activity.getString(StringIds.termsOfService), activity.getString(StringIds.privacyPolicy))
            .sortedBy { sentence.indexOf(it) }, ranges)

        // Clicking the first link starts an ACTION_VIEW intent.
        spans.first().onClick(View(activity))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        fragment.requireView().findViewById<View>(ViewIds.agreeButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The agree button dismisses the fragment.
        assertFalse(fragment.isAdded)
    }

    @Test
    fun listDialogShowsLabelsAndHeaderAndReportsPick() {
        val picks = mutableListOf<Pair<String, Int>>()
        // The last lambda labels each item, so the list shows upper-case labels while picks still
        // receive the original item.
        val fragment = ListDialogFragment(listOf("red", "green", "blue"), "Colours", null,
            { item: String, position: Int -> picks.add(item to position) }, { item: String -> item.uppercase() })
        show(fragment)
        val root = fragment.requireView()
        // A header is given, so it is shown, and the null footer stays hidden.
        assertEquals(View.VISIBLE, root.findViewById<TextView>(ViewIds.header).visibility)
        assertEquals("Colours", root.findViewById<TextView>(ViewIds.header).text.toString())
        assertEquals(View.GONE, root.findViewById<TextView>(ViewIds.footer).visibility)
        val list = root.findViewById<ListView>(ViewIds.listId)
        assertEquals(listOf("RED", "GREEN", "BLUE"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        // Picking position 1 reports "green" with 1 and closes the dialog.
        list.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("green" to 1), picks)
        assertFalse(fragment.isAdded)
    }
}
