package com.weltatix.jike.business.chat.sharecard

/**
 * 分享卡片
 */
class ShareCardContent(
        val picPath: String,
        val url: String,
        val id: String,
        val type: String)
