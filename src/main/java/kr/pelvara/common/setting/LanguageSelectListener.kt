/*
 * Handles a pick in the language list by storing the chosen code under priority.select.language,
 * the key setLanguage reads, and showing its display name in the settings label.
 */
package kr.pelvara.common.setting

import android.widget.TextView
import app.chat.presenter.ViewIds
import common.AppPrefs
import app.common.FormatUtils

class LanguageSelectListener(
    private val activity: SettingActivity
) : (String, Int) -> Unit {

    override fun invoke(item: String, position: Int) {
        // 선택한 언어 정보 저장
        AppPrefs.putString("priority.select.language", item)
        activity.findViewById<TextView>(ViewIds.textLanguage).text = FormatUtils.getLanguageName(item)
    }
}
