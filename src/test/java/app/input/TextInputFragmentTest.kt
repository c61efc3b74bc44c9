/*
 * Checks that TextInputFragment stores only non-blank text. Confirming blank text leaves the
 * TextStore table empty and the dialog open. Real text is saved as one row, runs confirmCallback
 * once and removes the fragment. The main looper is idled after adding the dialog and after the
 * saving click, so the posted show and dismiss take effect.
 */
package app.input

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.chat.presenter.ViewIds
import app.common.DialogUtils
import database.TextStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextInputFragmentTest {

    @Test
    fun nonBlankTextIsSavedThenDialogClosesAndCallbackRuns() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed = 0
        val fragment = TextInputFragment().apply { confirmCallback = { confirmed++ } }
        DialogUtils.addDialogFragment(activity, fragment, "input")
        shadowOf(Looper.getMainLooper()).idle()
        val input = fragment.requireView().findViewById<EditText>(ViewIds.inputId)
        val confirm = fragment.requireView().findViewById<android.view.View>(ViewIds.buttonId)

        input.setText("   ")
        confirm.performClick()
        // count() returns a Long, hence 0L; nothing may have been written for the blank input.
        assertEquals(0L, TextStore.daoSession.storedTextDao.count())
        assertTrue(fragment.requireDialog().isShowing)

        input.setText("Hello there")
        confirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Hello there"), TextStore.daoSession.storedTextDao.loadAll().map { it.text })
        assertEquals(1, confirmed)
        assertFalse(fragment.isAdded)
    }
}
