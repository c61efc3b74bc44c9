package event

/** Posted when the mail box is opened: its mails count as read. */
class MessageReadEvent
