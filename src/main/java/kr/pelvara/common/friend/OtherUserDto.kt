package kr.pelvara.common.friend

import kr.pelvara.common.Gender
import java.util.Date

/** Another user as a search or the reported-users list shows them. */
data class OtherUserDto(
    val ranchatUserId: Long,
    val nickname: String,
    val countryCode: String?,
    val signedAt: Date?,
    val gender: Gender?,
    val avatarLink: String?,
)
