/*
 * Holds the title, image source and description that a share card shows.
 */
package com.weltatix.jike.business.chat.sharecard

class ShareCardItem(
        val title: String?,
        val image: Any?,
        val description: String?
)
