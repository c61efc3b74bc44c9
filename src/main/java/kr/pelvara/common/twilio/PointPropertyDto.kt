package kr.pelvara.common.twilio

/** What a face talk and a voice talk room cost, in points. */
data class PointPropertyDto(val faceTalkPrice: Int, val voiceTalkPrice: Int)
