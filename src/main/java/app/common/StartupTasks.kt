package app.common

import androidx.appcompat.app.AppCompatDelegate
import common.AppPrefs
import kr.pelvara.common.utils.ThemeMode

/**
 * Work each start repeats once preferences are ready: the stored theme mode is applied (light
 * unless DARK was chosen in the settings).
 */
object StartupTasks {
    @JvmStatic
    fun run(themeMode: String? = null) {
        val mode = themeMode ?: AppPrefs.getString("theme.mode", ThemeMode.LIGHT.name)
        AppCompatDelegate.setDefaultNightMode(
            if (mode == ThemeMode.DARK.name) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
