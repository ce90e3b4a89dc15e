/*
 * A list entry model filled from server data; a missing user stays null and a missing count stays
 * 0.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.user.User

/**
 * One entry of the avatar greet list: who greeted and how many times today.
 */
@Keep
class AvatarGreet : ClientItem() {
    var user: User? = null
    var count: Int = 0
}
