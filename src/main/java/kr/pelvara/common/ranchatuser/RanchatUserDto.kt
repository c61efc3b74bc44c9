package kr.pelvara.common.ranchatuser

data class RanchatUserDto(
    val id: Long,
    val nickname: String,
    val point: Int,
    val premium: Boolean,
    /** Seconds left of a free period in which a preferred gender costs no points; 0 when none. */
    val freeUntilSeconds: Long,
    /** Sign-in is verified; needAuth asks the user to verify first. */
    val completeAuth: Boolean = false,
    val needAuth: Boolean = false,
    /** Ads are shown to this user. */
    val viewAd: Boolean = false,
    /** The key and e-mail the server keeps for this user. */
    val key: String? = null,
    val email: String? = null,
)
