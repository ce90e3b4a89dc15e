/*
 * Base for user-message share cards that supplies a fixed default share title, which some
 * subclasses override.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import com.weltatix.jike.business.sso.share.wmp.MessageCard
import com.weltatix.jike.data.server.meta.type.message.UserMessage

abstract class UserMessageShare(userMsg: UserMessage, layoutId: Int) : MessageCard(userMsg, layoutId) {

    override fun getShareTitle(): String {
        return "来看看这条动态👇"
    }
}
