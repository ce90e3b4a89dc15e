package com.weltatix.jike.data.server.meta.topic

import androidx.annotation.Keep

@Keep
class CommonTopic : Topic() {
    override fun extraId() = "comment"
}
