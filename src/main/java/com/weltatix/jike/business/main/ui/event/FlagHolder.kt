package com.weltatix.jike.business.main.ui.event

/**
 * Asks the main screen to open (true) or close (false) its end drawer.
 */
class FlagHolder(val v: Boolean)
