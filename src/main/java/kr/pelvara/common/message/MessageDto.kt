package kr.pelvara.common.message

import kr.pelvara.common.Gender
import java.util.Date

/** A mail in the mail box; userId, nickname, gender and avatar are the sender's. */
data class MessageDto(
    val messageId: Long,
    val userId: Long,
    val nickname: String,
    val content: String,
    val createdAt: Date?,
    val gender: Gender?,
    val avatarLink: String?,
)
