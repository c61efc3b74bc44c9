package event

/** Posted when this user allows or rejects a room, so room lists reload. */
class RoomUpdatedEvent
