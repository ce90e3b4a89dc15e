package com.weltatix.jike.business.main.ui.model

/**
 * Posted when the stored activity tabs changed, so the home page refreshes its tabs.
 */
class SearchPlaceholderHolder
