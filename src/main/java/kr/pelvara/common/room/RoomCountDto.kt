package kr.pelvara.common.room

/** How many rooms the user has. */
data class RoomCountDto(val roomCount: Int)
