/*
 * Carries a User and an optional sender, null unless passed in.
 */
package com.weltatix.jike.event

import com.weltatix.jike.data.server.meta.user.User

class UserEvent(val user: User) {
    var sender: Any? = null
        private set

    constructor(user: User, sender: Any) : this(user) {
        this.sender = sender
    }
}
