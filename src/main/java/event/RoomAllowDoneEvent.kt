package event

/** Posted after a ROOM_ALLOW push has been handed on. */
class RoomAllowDoneEvent
