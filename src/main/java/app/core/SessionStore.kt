package app.core

import chat.ChatSession
import common.AppPrefs
import java.util.Locale

/**
 * The signed-in user's session, kept in the preferences.
 */
object SessionStore {
    /** Null until the launcher stores the signed-in user's id under "user.id". */
    @JvmStatic
    val userId: Long?
        get() = if (AppPrefs.contains("user.id")) AppPrefs.getLong("user.id", 0) else null

    /** Keeps the signed-in user's id, key and e-mail as the server answers them. */
    @JvmStatic
    fun setUser(id: Long, key: String?, email: String?) {
        AppPrefs.putLong("user.id", id)
        AppPrefs.putString("user.key", key)
        AppPrefs.putString("user.email", email)
    }

    /** The chosen language ("priority.select.language"); no language while none is stored. */
    @JvmStatic
    fun getLocale(): Locale = Locale(AppPrefs.getString("priority.select.language", null) ?: "")

    /** The key the server gave this user at sign-in ("user.key"). */
    @JvmStatic
    fun userKey(): String? = AppPrefs.getString("user.key", null)

    /** The signed-in user's e-mail ("user.email"). */
    @JvmStatic
    val email: String?
        get() = AppPrefs.getString("user.email", null)

    /** The open random chat's id ("session.id"); null when no chat is open. */
    @JvmStatic
    fun getSessionId(): String? = AppPrefs.getString("session.id", null)

    /** The open chat's id for its sends: the open room's (ChatSession.roomId) while one is open, else the random chat's. */
    @JvmStatic
    fun openChatId(): String? = ChatSession.roomId?.toString() ?: getSessionId()

    /** The partner's user id in the open chat: the open room's other user, else the random chat's ("session.partner.id"). */
    @JvmStatic
    fun getPartnerId(): Long? = if (ChatSession.roomId != null) ChatSession.userId
        else if (AppPrefs.contains("session.partner.id")) AppPrefs.getLong("session.partner.id", 0) else null

    @JvmStatic
    fun setSessionId(sessionId: String?) = AppPrefs.putString("session.id", sessionId)

    /** The open chat's token ("session.token"), sent with its disconnect. */
    @JvmStatic
    fun getSessionToken(): String? = AppPrefs.getString("session.token", null)

    @JvmStatic
    fun setSessionToken(token: String?) = AppPrefs.putString("session.token", token)

    @JvmStatic
    fun setPartnerId(partnerId: Long) = AppPrefs.putLong("session.partner.id", partnerId)

    /** Forgets the open chat: its id, token and partner. */
    @JvmStatic
    fun clear() = listOf("session.id", "session.token", "session.partner.id").forEach(AppPrefs::remove)
}
