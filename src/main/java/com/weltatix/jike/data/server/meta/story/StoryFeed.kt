/*
 * A feed entry model holding only the author; user stays null when none is sent.
 */
package com.weltatix.jike.data.server.meta.story

import androidx.annotation.Keep
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.user.User

/**
 * One author's entry of the following stories feed.
 */
@Keep
class StoryFeed : ClientItem() {
    var user: User? = null
}
