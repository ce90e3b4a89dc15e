package com.weltatix.jike.data.server.meta.topic

import androidx.annotation.Keep

@Keep
class ToppingTopic : Topic() {
    /**
     *主题对应未读数量
     */
    var unreadCount: Int = 0
}
