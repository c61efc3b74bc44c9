package app.core

import common.AppPrefs

/**
 * The signed-in user's session, kept in the preferences.
 */
object SessionStore {
    /** Null until sign-in stores the user's id under "user.id". */
    @JvmStatic
    val userId: Long?
        get() = if (AppPrefs.contains("user.id")) AppPrefs.getLong("user.id", 0) else null
}
