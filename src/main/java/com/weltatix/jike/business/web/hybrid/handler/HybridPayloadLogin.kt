package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

/**
 * A login request from the page: the dialog title and the login buttons to offer ("wechat", "qq",
 * "weibo", "phone"...); no buttons means all of them.
 */
@Keep
class HybridPayloadLogin(
        var title: String? = null,
        var buttons: List<String> = emptyList()
)
