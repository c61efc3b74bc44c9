package kr.pelvara.common.twilio

/** A call room the server opened, by name. */
data class TwilioRoomDto(val name: String)
