package kr.pelvara.common.twilio

/** The access token that lets this user join a call room. */
data class TwilioTokenDto(val token: String)
