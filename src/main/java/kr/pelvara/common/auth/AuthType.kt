package kr.pelvara.common.auth

/** How the server has phones verified: its own SMS codes, or Firebase phone sign-in. */
@Suppress("EnumEntryName")
enum class AuthType {
    sms,
    firebase,
}
