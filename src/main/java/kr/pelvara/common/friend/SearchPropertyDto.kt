package kr.pelvara.common.friend

/** The user search quota: maxCount free searches per hour hours, then searchPoint points each. */
data class SearchPropertyDto(
    val premium: Boolean,
    val hour: Int,
    val maxCount: Int,
    val remainCount: Int,
    val searchPoint: Int,
    val currentPoint: Int,
)
