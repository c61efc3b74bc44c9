package kr.pelvara.common.chatting.http

/** Ends the random chat with this session id and token. */
data class DisconnectForm(val sessionId: String?, val sessionToken: String?)
