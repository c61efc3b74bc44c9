package chat

/** The chat room that is open on screen and its partner; all null while none is open. */
object ChatSession {
    var roomId: Long? = null
    var userId: Long? = null
    var nickname: String? = null
    var gender: String? = null
    /** The partner's push token and client type (e.g. "ANDROID"). */
    var token: String? = null
    var clientType: String? = null
    var avatarLink: String? = null

    val profileImageUrl: String?
        get() = avatarLink
}
