/*
 * Robolectric tests for the settings screen, each against the server and signed-in user from the
 * `SignedIn` rule. They cover switches whose state comes from and returns to the server's per-user
 * settings, and switches that only flip local `AppPrefs` keys. They also cover the theme switch,
 * which posts a `ThemeChangedEvent` on `RxBus`, and a language label that follows the server until
 * the user stores a pick. Other tests check links and screen launches, auto greeting being gated
 * on premium, and account deletion behind a yes/no dialog.
 */
package kr.pelvara.common.setting

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import app.SignedIn
import app.chat.presenter.R
import app.chat.presenter.ViewIds
import app.idleUntil
import bus.RxBus
import com.google.android.material.switchmaterial.SwitchMaterial
import common.AppPrefs
import event.ThemeChangedEvent
import kr.pelvara.common.avatar.AvatarSelectActivity
import kr.pelvara.common.friend.BlockedUserActivity
import kr.pelvara.common.friend.ReportedUserActivity
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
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
import org.robolectric.shadows.ShadowToast
import standin.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @get:Rule
    val signedIn = SignedIn(0)
    private val server get() = signedIn.server
    private val me get() = signedIn.me

    /**
     * Builds a fresh activity on each call; some tests open the screen twice to see what survives
     * in prefs.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.switch(id: Int) = findViewById<SwitchMaterial>(id)

    @Test
    fun serverSwitchesShowAndSaveTheStandInsSettings() {
        // Seeded before `open()` so the screen's initial load reads these values.
        server.settings[me.id] = ApiStandIn.Settings(useAlarm = true, useSearch = false, useAllowRoomAccept = true)
        val activity = open()
        // Settings arrive asynchronously, so the test waits on the one switch the seed turns on
        // before reading the others.
        idleUntil { activity.switch(ViewIds.switchAlarm).isChecked }
        assertFalse(activity.switch(ViewIds.switchSearch).isChecked)
        assertTrue(activity.switch(ViewIds.switchRoomAccept).isChecked)
        assertEquals("Version (1.0)", activity.findViewById<TextView>(ViewIds.textAppVersion).text.toString())

        activity.switch(ViewIds.switchAlarm).performClick()
        // Clicking flips the alarm switch off, and the change must be saved back to the server's
        // settings for this user.
        idleUntil { !server.settings.getValue(me.id).useAlarm }
    }

    @Test
    fun localSwitchesFlipTheirPrefsAndThemePostsItsEvent() {
        // Subscribes before any click; `test()` records every event so exactly one theme change
        // can be counted.
        val events = RxBus.getInstance().toObservable(ThemeChangedEvent::class.java).test()
        val activity = open()
        activity.switch(ViewIds.switchAskGender).performClick()
        activity.switch(ViewIds.switchVibration).performClick()
        activity.switch(ViewIds.switchSendByEnter).performClick()
        // Each of the three clicks turns its pref from the default false to true.
        assertTrue(AppPrefs.getBoolean("do.not.ask.gender", false))
        assertTrue(AppPrefs.getBoolean("do.not.vibration", false))
        assertTrue(AppPrefs.getBoolean("send.by.enter", false))

        activity.switch(ViewIds.switchTheme).performClick()
        assertEquals("DARK", AppPrefs.getString("theme.mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        events.assertValueCount(1)
        // The default night mode is process-wide, so it is reset here to keep later tests from
        // starting in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun languageLabelComesFromTheServerUntilAPickIsStored() {
        server.languageCode = "ko"
        val activity = open()
        val label = activity.findViewById<TextView>(ViewIds.textLanguage)
        idleUntil { label.text.toString() == "Korean" }
        // Showing the server's language also stores its code in the preference the picker later
        // overwrites.
        assertEquals("ko", AppPrefs.getString("priority.select.language", null))

        activity.findViewById<android.view.View>(ViewIds.layoutLanguage).performClick()
        lateinit var dialog: DialogFragment
        idleUntil { activity.supportFragmentManager.findFragmentByTag("selectLanguageDialog")?.also { dialog = it as DialogFragment } != null }
        val list = dialog.requireView().findViewById<ListView>(ViewIds.listId)
        assertEquals(listOf("English", "Japanese", "Korean"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Position 1 in the English/Japanese/Korean list is Japanese, stored as "ja" and shown at
        // once in the label.
        list.performItemClick(null, 1, 1)
        assertEquals("ja", AppPrefs.getString("priority.select.language", null))
        assertEquals("Japanese", label.text.toString())

        // A second screen shows "Japanese" although the server still says "ko": the stored pick
        // wins over the server.
        val again = open()
        again.findViewById<android.view.View>(ViewIds.layoutLanguage).performClick()
        idleUntil { again.supportFragmentManager.findFragmentByTag("selectLanguageDialog") != null }
        assertEquals("Japanese" to "ja", again.findViewById<TextView>(ViewIds.textLanguage).text.toString() to AppPrefs.getString("priority.select.language", null))
    }

    @Test
    fun linksFollowTheLanguageAndEachScreenOpens() {
        val activity = open()
        val started = shadowOf(activity)
        activity.findViewById<TextView>(ViewIds.textPrivacyPolicy).performClick()
        // With no stored language the privacy link ends in "privacy-en.html". Once "ko" is stored,
        // the EULA link ends in "/eula.html" with no language suffix.
        assertTrue(started.nextStartedActivity.dataString!!.endsWith("privacy-en.html"))
        AppPrefs.putString("priority.select.language", "ko")
        activity.findViewById<TextView>(ViewIds.textEula).performClick()
        assertTrue(started.nextStartedActivity.dataString!!.endsWith("/eula.html"))

        // Each click pops exactly one started intent, so each target class is checked against the
        // click that caused it.
        mapOf(ViewIds.textBlockedUsers to BlockedUserActivity::class.java, ViewIds.textPremium to PremiumSubscriptionActivity::class.java,
            ViewIds.textReportedUsers to ReportedUserActivity::class.java,
            ViewIds.layoutAvatar to AvatarSelectActivity::class.java).forEach { (view, screen) ->
            activity.findViewById<android.view.View>(view).performClick()
            assertEquals(screen.name, started.nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun autoGreetingOpensOnlyForPremium() {
        val activity = open()
        activity.findViewById<TextView>(ViewIds.textAutoGreeting).performClick()
        // A user without a subscription gets the premium-only toast, the screen finishes, and
        // nothing is started.
        idleUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.only_premium), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // An ACTIVE subscription that expires a day from now (86,400,000 ms) makes a newly opened
        // screen start the auto greeting editor.
        me.subscription = ApiStandIn.Subscription("ACTIVE", System.currentTimeMillis() + 86_400_000)
        val premium = open()
        premium.findViewById<TextView>(ViewIds.textAutoGreeting).performClick()
        idleUntil { shadowOf(premium).peekNextStartedActivity() != null }
        assertEquals(AutoGreetingMessageActivity::class.java.name, shadowOf(premium).nextStartedActivity.component!!.className)
    }

    @Test
    fun deleteAccountAsksAndOnlyYesDeletes() {
        val activity = open()
        activity.findViewById<TextView>(ViewIds.textDeleteAccount).performClick()
        lateinit var dialog: DialogFragment
        idleUntil { activity.supportFragmentManager.findFragmentByTag("deleteAccountDialog")?.also { dialog = it as DialogFragment } != null }
        // "No" only dismisses the dialog: the user stays on the server and the screen stays open.
        dialog.requireView().findViewById<android.view.View>(ViewIds.buttonNo).performClick()
        idleUntil { !dialog.isAdded }
        assertTrue(server.users.containsKey(me.id))
        assertFalse(activity.isFinishing)

        activity.findViewById<TextView>(ViewIds.textDeleteAccount).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("deleteAccountDialog")?.also { dialog = it as DialogFragment } != null }
        // "Yes" removes the user from the server, shows the deleted toast and finishes the screen.
        dialog.requireView().findViewById<android.view.View>(ViewIds.buttonYes).performClick()
        idleUntil { activity.isFinishing }
        assertFalse(server.users.containsKey(me.id))
        assertEquals(activity.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast())
    }
}
