package kr.pelvara.common.friend

/** A mail to userId. */
data class MessageForm(val userId: Long, val content: String)
