package com.weltatix.jike.business.main.ui.model

/**
 * The scroll offset of the home feed.
 */
class OffsetHolder(val offset: Int)
