package event

/** Posted when the partner's disconnect push arrives. */
class DisconnectEvent
