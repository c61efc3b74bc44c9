/*
 * Shows AudioRecordDialog in an activity and presses one of its AlertDialog buttons. The positive
 * button hands a single recorded file to the callback, which adds it to files; the negative button
 * delivers nothing and removes the dialog. press() idles the main looper after the click, so work
 * posted by the button runs before the checks.
 */
package audio

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.show
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioRecordDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val files = mutableListOf<File>()

    private fun press(button: Int): AudioRecordDialog {
        val dialog = AudioRecordDialog { files += it }
        show(activity, dialog)
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun sendHandsTheRecordedCacheFileToTheListener() {
        press(DialogInterface.BUTTON_POSITIVE)
        // single() also fails if more than one file was delivered.
        val file = files.single()
        // MediaFileCache's folder (cache/media), fixed when that class first loads
        assertEquals("media", file.parentFile!!.name)
        assertEquals("m4a", file.extension)
    }

    @Test
    fun cancelDropsTheRecording() {
        val dialog = press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(files.isEmpty())
        assertFalse(dialog.isAdded)
    }
}
