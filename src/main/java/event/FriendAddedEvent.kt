package event

/**
 * Posted after a room is added or points are spent; value is the number the sender reports: the
 * room count after an added room, the balance after a mail or a point transfer.
 */
data class FriendAddedEvent(val value: Int)
