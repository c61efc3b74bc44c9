package event

/** Posted on the RxBus after the theme mode changes and is applied. */
class ThemeChangedEvent
