/*
 * Checks MediaFileCache on a real 400 by 300 PNG, and checks FormatUtils' relative times and its
 * locale-based country and language names.
 */
package app.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun mediaFileCacheRecompressesCompressesToSizeAndClears() {
        // Saved at quality 100 into a new cache file with the png extension.
        val original = MediaFileCache.saveBitmap(
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), MediaFileCache.createCacheFile("png"), 100)
        assertTrue(original.length() > 0)
        assertEquals("png", MediaFileCache.getExtension(original.name))

        val recompressed = MediaFileCache.recompressImage(original)
        // Recompressing writes a new file and keeps the width of 400.
        assertNotEquals(original, recompressed)
        assertEquals(400, BitmapFactory.decodeFile(recompressed.path).width)

        // A limit equal to the file's length must shrink it to at most 200 px wide, while a limit
        // one byte above it returns the same file.
        val small = MediaFileCache.compressToSize(original, original.length())
        assertTrue(small.length() < original.length())
        assertTrue(BitmapFactory.decodeFile(small.path).width <= 200)
        assertEquals(original, MediaFileCache.compressToSize(original, original.length() + 1))

        val temp = MediaFileCache.createTempImage()
        assertTrue(temp.exists())
        // clearCache removes the saved file and the temp image alike.
        MediaFileCache.clearCache()
        assertFalse(original.exists())
        assertFalse(temp.exists())
    }

    @Test
    fun formatUtilsGivesRelativeTimeAndNames() {
        val minute = 60_000L
        val now = System.currentTimeMillis()
        assertEquals("5 min ago", FormatUtils.formatRelativeTime(Date(now - 5 * minute)))
        // A time in the future reads as 0 minutes ago.
        assertEquals("0 min ago", FormatUtils.formatRelativeTime(Date(now + 5 * minute)))
        // 150 minutes shows as 2 h, so hours are rounded down.
        assertEquals("2 h ago", FormatUtils.formatRelativeTime(Date(now - 150 * minute)))
        // Past a day, here 25 hours, the date and time are shown as yy.MM.dd HH:mm.
        val old = Date(now - 25 * 60 * minute)
        assertEquals(java.text.SimpleDateFormat("yy.MM.dd HH:mm").format(old), FormatUtils.formatRelativeTime(old))
        assertEquals("", FormatUtils.formatRelativeTime(null))

        // The names depend on the default locale, so it is set to US before they are checked.
        Locale.setDefault(Locale.US)
        assertEquals("South Korea", FormatUtils.getCountryName("KR"))
        assertEquals("", FormatUtils.getCountryName(""))
        assertEquals("Korean", FormatUtils.getLanguageName("ko"))
    }
}
