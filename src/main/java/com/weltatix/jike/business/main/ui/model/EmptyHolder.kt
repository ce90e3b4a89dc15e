package com.weltatix.jike.business.main.ui.model

/**
 * Tells the home page that its tab settings changed, so the tabs are rebuilt.
 */
class EmptyHolder
