/*
 * Builds the settings screen and binds its rows and switches to handlers. The alarm, search and
 * room-invite switches mirror server settings: one getUserSettings call fills them on create, and
 * each toggle sends its new state back. The gender-prompt, vibration, theme and send-by-Enter
 * switches live only in AppPrefs and flip their stored value on each change. The language label
 * reads priority.select.language and falls back to the server's country language; a list dialog
 * changes it through LanguageSelectListener. Account deletion passes through a confirm dialog to
 * DeleteAccountRequest, and the remaining rows open other activities or policy pages through
 * ACTION_VIEW.
 */
package kr.pelvara.common.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import app.chat.presenter.ActivityContext
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import bus.RxBus
import com.google.android.material.switchmaterial.SwitchMaterial
import app.common.ApiClient
import common.AppPrefs
import app.common.FormatUtils
import app.common.StartupTasks
import common.launchWithContext
import confirm.ConfirmDialogFragment
import app.dialog.ListDialogFragment
import event.ThemeChangedEvent
import kotlinx.coroutines.launch
import kr.pelvara.common.avatar.AvatarSelectActivity
import kr.pelvara.common.friend.BlockedUserActivity
import kr.pelvara.common.friend.ReportedUserActivity
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import kr.pelvara.common.utils.ThemeMode
import kr.pelvara.common.utils.closeActivity
import kr.pelvara.common.utils.getAppVersion
import kr.pelvara.common.utils.showToast
import app.core.SessionStore

/**
 * The bare launch calls use this activity as a CoroutineScope, which it gets from ActivityContext.
 * Handlers are bound as function references, so each needs the exact parameter list of its
 * listener type: View for clicks, CompoundButton and Boolean for switches. Some parameters are
 * unused for that reason.
 */
class SettingActivity : ActivityContext() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below. Without it the lookups return null
        // and the property assignments throw.
        setContentView(LayoutIds.settingActivity)
        setTitle(StringIds.settingsTitle)

        // 알림, 검색, 채팅방 초대 허용 상태를 서버에서 조회
        launch {
            val api = ApiClient.apiService
            // A null body leaves all three server-backed switches at their layout state, and there
            // is no retry.
            val userSettings = api.getUserSettings().body() ?: return@launch
            findViewById<SwitchMaterial>(ViewIds.switchAlarm).isChecked = userSettings.useAlarm
            findViewById<SwitchMaterial>(ViewIds.switchSearch).isChecked = userSettings.useSearch
            findViewById<SwitchMaterial>(ViewIds.switchRoomAccept).isChecked = userSettings.useAllowRoomAccept
        }

        // 성별 묻지 않기
        findViewById<SwitchMaterial>(ViewIds.switchAskGender).isChecked =
            AppPrefs.getBoolean("do.not.ask.gender", false)

        // 진동 사용 안함
        findViewById<SwitchMaterial>(ViewIds.switchVibration).isChecked =
            AppPrefs.getBoolean("do.not.vibration", false)

        // 테마 모드 (라이트/다크)
        findViewById<SwitchMaterial>(ViewIds.switchTheme).isChecked =
            AppPrefs.getString("theme.mode", ThemeMode.LIGHT.name) == ThemeMode.DARK.name

        // 메시지 입력시 엔터를 치면 바로 전송
        findViewById<SwitchMaterial>(ViewIds.switchSendByEnter).isChecked =
            AppPrefs.getBoolean("send.by.enter", false)

        // 언어 정보 확인
        setLanguage()

        // 버전 정보 표시
        findViewById<TextView>(ViewIds.textAppVersion).text = getString(StringIds.version) + " (${getAppVersion(this)})"

        // 언어 변경
        findViewById<RelativeLayout>(ViewIds.layoutLanguage).setOnClickListener(::showLanguageDialog)

        // 시스템 알림
        findViewById<SwitchMaterial>(ViewIds.switchAlarm).setOnCheckedChangeListener(::onAlarmSwitchChanged)

        // 내정보 검색 허용
        findViewById<SwitchMaterial>(ViewIds.switchSearch).setOnCheckedChangeListener(::onSearchSwitchChanged)

        // 채팅방 초대 허용
        findViewById<SwitchMaterial>(ViewIds.switchRoomAccept).setOnCheckedChangeListener(::onRoomAcceptSwitchChanged)

        // 성별 묻지 않기
        findViewById<SwitchMaterial>(ViewIds.switchAskGender).setOnCheckedChangeListener(::onAskGenderChanged)

        // 진동 사용 안함
        findViewById<SwitchMaterial>(ViewIds.switchVibration).setOnCheckedChangeListener(::onVibrationChanged)

        // 테마 모드 변경
        findViewById<SwitchMaterial>(ViewIds.switchTheme).setOnCheckedChangeListener(::onThemeChanged)

        // 메시지 입력시 엔터를 치면 바로 전송
        findViewById<SwitchMaterial>(ViewIds.switchSendByEnter).setOnCheckedChangeListener(::onSendByEnterChanged)

        // 대화차단 관리
        findViewById<TextView>(ViewIds.textBlockedUsers).setOnClickListener(::openBlockedUsers)

        // 회원탈퇴
        findViewById<TextView>(ViewIds.textDeleteAccount).setOnClickListener(::onDeleteAccountClicked)

        // 신고 내역
        findViewById<TextView>(ViewIds.textReportedUsers).setOnClickListener(::openReportedUsers)

        // 개인정보보호 정책
        findViewById<TextView>(ViewIds.textPrivacyPolicy).setOnClickListener(::openPrivacyPolicy)

        // EULA 정책
        findViewById<TextView>(ViewIds.textEula).setOnClickListener(::openEula)

        // 자동 인삿말 설정
        findViewById<TextView>(ViewIds.textAutoGreeting).setOnClickListener(::onAutoGreetingClicked)

        // 프리미엄 구독
        findViewById<TextView>(ViewIds.textPremium).setOnClickListener(::openPremiumSubscription)

        // 클릭해도 아무 동작도 하지 않음
        findViewById<RelativeLayout>(ViewIds.layoutEmpty1).setOnClickListener(::onEmptyClick1)
        findViewById<RelativeLayout>(ViewIds.layoutEmpty2).setOnClickListener(::onEmptyClick2)
        findViewById<RelativeLayout>(ViewIds.layoutEmpty3).setOnClickListener(::onEmptyClick3)
        findViewById<RelativeLayout>(ViewIds.layoutEmpty4).setOnClickListener(::onEmptyClick4)
        // The version label takes a no-op listener like the empty rows. Setting any click listener
        // also makes the view clickable.
        findViewById<TextView>(ViewIds.textAppVersion).setOnClickListener(::onEmptyClick5)
        findViewById<RelativeLayout>(ViewIds.layoutEmpty6).setOnClickListener(::onEmptyClick6)
        findViewById<RelativeLayout>(ViewIds.layoutEmpty7).setOnClickListener(::onEmptyClick7)

        findViewById<RelativeLayout>(ViewIds.layoutAvatar).setOnClickListener(::openAvatarSelect)
    }

    // 언어 설정
    private fun setLanguage() {
        // The stored code, the user's pick, is shown at once. Only while none is stored does the
        // server value below fill both the label and this pref.
        val selectLanguage = AppPrefs.getString("priority.select.language", null)
        if (selectLanguage != null) {
            // 선택한 언어 정보가 있는 경우
            findViewById<TextView>(ViewIds.textLanguage).text = FormatUtils.getLanguageName(selectLanguage)
        }

        // 서버로부터 언어 정보를 가져옴
        if (selectLanguage == null) launch {
            // Null data leaves the label as it is.
            val countryDto = ApiClient.apiService.getCountry().body() ?: return@launch
            // The raw code goes to the pref and only its display name is shown. This is the same
            // form LanguageSelectListener writes, so setLanguage reads either source the same way.
            val language = countryDto.languageCode
            val languageName = FormatUtils.getLanguageName(language)
            findViewById<TextView>(ViewIds.textLanguage).text = languageName
            AppPrefs.putString("priority.select.language", language)
        }
    }

    /**
     * Sends the switch's current state, which equals isChecked at this point. The response is
     * ignored, so the switch is not reverted whatever the server returns.
     */
    private fun onAlarmSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        launchWithContext(this) {
            val api = ApiClient.apiService
            api.updateAlarm(findViewById<SwitchMaterial>(ViewIds.switchAlarm).isChecked)
        }
    }

    /**
     * Same pattern as onAlarmSwitchChanged, applied to the room-invite setting.
     */
    private fun onRoomAcceptSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        launchWithContext(this) {
            val api = ApiClient.apiService
            api.updateAllowRoomAccept(findViewById<SwitchMaterial>(ViewIds.switchRoomAccept).isChecked)
        }
    }

    /**
     * Same pattern as onAlarmSwitchChanged, applied to the search setting.
     */
    private fun onSearchSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        launchWithContext(this) {
            val api = ApiClient.apiService
            api.updateSearch(findViewById<SwitchMaterial>(ViewIds.switchSearch).isChecked)
        }
    }

    /**
     * Toggles from the stored value, not from isChecked. With the pref false, a tap checks the
     * switch, doNot becomes true, the reassignment leaves it checked, and true is stored. Because
     * setChecked does nothing when the state is unchanged, the handler is not re-entered.
     */
    private fun onAskGenderChanged(view: CompoundButton, isChecked: Boolean) {
        val doNot = !AppPrefs.getBoolean("do.not.ask.gender", false)
        findViewById<SwitchMaterial>(ViewIds.switchAskGender).isChecked = doNot
        AppPrefs.putBoolean("do.not.ask.gender", doNot)
    }

    /**
     * Uses the same toggle scheme as onAskGenderChanged under the do.not.vibration key.
     */
    private fun onVibrationChanged(view: CompoundButton, isChecked: Boolean) {
        val doNot = !AppPrefs.getBoolean("do.not.vibration", false)
        findViewById<SwitchMaterial>(ViewIds.switchVibration).isChecked = doNot
        AppPrefs.putBoolean("do.not.vibration", doNot)
    }

    /**
     * Uses the same toggle scheme under send.by.enter. Here true means Enter sends, so the flag is
     * not inverted like the do.not keys.
     */
    private fun onSendByEnterChanged(view: CompoundButton, isChecked: Boolean) {
        val sendByEnter = !AppPrefs.getBoolean("send.by.enter", false)
        findViewById<SwitchMaterial>(ViewIds.switchSendByEnter).isChecked = sendByEnter
        AppPrefs.putBoolean("send.by.enter", sendByEnter)
    }

    /**
     * With LIGHT stored (or nothing stored), isLight is true, the switch is left checked and DARK
     * is saved. With DARK stored, the switch is unchecked and LIGHT is saved. The pref is written
     * before StartupTasks.run() and the ThemeChangedEvent post, so anything they trigger that
     * reads theme.mode sees the new value.
     */
    private fun onThemeChanged(view: CompoundButton, isChecked: Boolean) {
        val isLight = AppPrefs.getString("theme.mode", ThemeMode.LIGHT.name) == ThemeMode.LIGHT.name
        findViewById<SwitchMaterial>(ViewIds.switchTheme).isChecked = isLight
        AppPrefs.putString("theme.mode", (if (isLight) ThemeMode.DARK else ThemeMode.LIGHT).name)
        StartupTasks.run()
        RxBus.getInstance().post(ThemeChangedEvent())
    }

    /**
     * Fetches the language codes on every tap, and a null body shows no dialog. The list is sorted
     * by display name rather than by code. The same getLanguageName mapping is passed as a lambda,
     * and LanguageSelectListener receives the picked code.
     */
    private fun showLanguageDialog(view: View) {
        launchWithContext(this) {
            val api = ApiClient.apiService
            val languages = api.getLanguages().body() ?: return@launchWithContext
            val languageDialog = ListDialogFragment(
                languages.sortedBy { FormatUtils.getLanguageName(it) }, null, null,
                LanguageSelectListener(this@SettingActivity),
                { item: String -> FormatUtils.getLanguageName(item) }
            )
            // The dialog is shown by adding it as a fragment under its tag, with no back-stack
            // entry.
            supportFragmentManager.beginTransaction().add(languageDialog, "selectLanguageDialog").commit()
        }
    }

    private fun openBlockedUsers(view: View) {
        startActivity(Intent(this, BlockedUserActivity::class.java))
    }

    /**
     * Only the yes button starts the request. Any other answer just lets the dialog close.
     */
    private fun onDeleteAccountClicked(view: View) {
        val confirmDialog = ConfirmDialogFragment()
        confirmDialog.setOnConfirmListener { isYesButton ->
            if (isYesButton) {
                // The coroutine is launched from the dialog rather than the activity, with the
                // activity passed as its context.
                confirmDialog.launchWithContext(this@SettingActivity) {
                    DeleteAccountRequest(this@SettingActivity).execute()
                }
            }
        }
        supportFragmentManager.beginTransaction().add(confirmDialog, "deleteAccountDialog").commit()
    }

    private fun openReportedUsers(view: View) {
        startActivity(Intent(this, ReportedUserActivity::class.java))
    }

    /**
     * Only a Korean locale gets the Korean page; any other language gets the English one.
     */
    private fun openPrivacyPolicy(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            val language = SessionStore.getLocale()
            data = if (language.language == "ko")
                Uri.parse("https://policy-docs.example/policy/privacy.html")
            else
                Uri.parse("https://policy-docs.example/policy/privacy-en.html")
        })
    }

    /**
     * Uses the same locale rule as openPrivacyPolicy: Korean gets the first page, and every other
     * language gets the second.
     */
    private fun openEula(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            val language = SessionStore.getLocale()
            data = if (language.language == "ko")
                Uri.parse("https://policy-docs.example/policy/eula.html")
            else
                Uri.parse("https://policy-docs.example/policy/eula-last.html")
        })
    }

    /**
     * Premium status is fetched again on every tap rather than cached, and a null body does
     * nothing.
     */
    private fun onAutoGreetingClicked(view: View) {
        launchWithContext(this) {
            val api = ApiClient.apiService
            val userSettings = api.getUserSettings().body() ?: return@launchWithContext
            if (userSettings.premium) {
                startActivity(Intent(this@SettingActivity, AutoGreetingMessageActivity::class.java))
            } else {
                // In this branch the greeting screen never opens, and closeActivity is applied to
                // this settings screen.
                showToast(this@SettingActivity, getString(StringIds.onlyPremium))
                closeActivity(this@SettingActivity)
            }
        }
    }

    private fun openPremiumSubscription(view: View) {
        startActivity(Intent(this, PremiumSubscriptionActivity::class.java))
    }

    /**
     * The body is empty, so the click is accepted but nothing changes. The same holds for the six
     * handlers that follow.
     */
    private fun onEmptyClick1(view: View) {

    }

    private fun onEmptyClick2(view: View) {

    }

    private fun onEmptyClick3(view: View) {

    }

    private fun onEmptyClick4(view: View) {

    }

    private fun onEmptyClick5(view: View) {

    }

    private fun onEmptyClick6(view: View) {

    }

    private fun onEmptyClick7(view: View) {

    }

    /**
     * Opens the avatar picker with no extras and no server call.
     */
    private fun openAvatarSelect(view: View) {
        startActivity(Intent(this, AvatarSelectActivity::class.java))
    }
}
