package kr.pelvara.common.utils

/** The stored "theme.mode" values. */
enum class ThemeMode {
    LIGHT,
    DARK,
}
