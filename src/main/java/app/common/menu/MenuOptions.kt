package app.common.menu

/** Options of an ActionMenuDialog; its callers take the defaults, and there are none to set yet. */
class MenuOptions
