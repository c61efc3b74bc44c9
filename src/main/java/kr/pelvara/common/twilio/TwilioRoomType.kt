package kr.pelvara.common.twilio

/** The kind of call room: face talk (video) or voice talk. */
enum class TwilioRoomType { FACETALK, VOICETALK }
