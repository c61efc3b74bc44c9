package event

/** Posted when the partner allows the room roomId (a ROOM_ALLOW push). */
data class RoomAllowEvent(val roomId: Long)
