/*
 * Four on/off flags of the user's settings, the last of them premium.
 */
package kr.pelvara.common.setting

data class UserSettingsDto(
    val useAlarm: Boolean,
    val useSearch: Boolean,
    val useAllowRoomAccept: Boolean,
    val premium: Boolean,
)
