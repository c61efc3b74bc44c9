/*
 * Checks application start-up. Starting the app registers it with AppHolder, and once the main
 * looper runs, a messaging token is saved in the app.prefs preferences. It also checks that
 * TextStore and DaoRepository share one empty database session, that the light night mode is
 * forced, and that activity lifecycle updates AppHolder.currentActivity and the foreground and
 * background flags.
 */
package kr.pelvara.common.common

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.core.AppHolder
import database.DaoRepository
import database.TextStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RanchatApplicationTest {

    @Test
    fun startHoldsApplicationStoresTokenOpensDatabaseAndTracksActivity() {
        val application = RuntimeEnvironment.getApplication() as RanchatApplication
        assertSame(application, AppHolder.application)
        // The token is only read after the main looper has idled, so any work that start-up posts
        // to the looper has already run.
        shadowOf(Looper.getMainLooper()).idle()
        val token = application.getSharedPreferences("app.prefs", Context.MODE_PRIVATE).getString("fcm.token", null)
        assertFalse(token.isNullOrEmpty())
        assertEquals(0L, TextStore.daoSession.storedTextDao.count())
        assertSame(TextStore.daoSession, DaoRepository.daoSession)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        assertSame(controller.get(), AppHolder.currentActivity)
        assertTrue(application.isForeground())
        // Destroying the only activity is what clears currentActivity and turns the app's state to
        // background.
        controller.pause().stop().destroy()
        assertNull(AppHolder.currentActivity)
        assertTrue(application.isBackground())
    }
}
