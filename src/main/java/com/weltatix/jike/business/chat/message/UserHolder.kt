package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.user.User

/**
 * Wraps a single user, e.g. one to mention after a long press on the avatar.
 */
class UserHolder(val user: User)
