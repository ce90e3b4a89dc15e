package com.weltatix.jike.business.sso.share.wmp

import com.weltatix.jike.data.client.ability.WmpProvider
import com.weltatix.jike.data.server.meta.type.message.Message

/**
 * Base for share cards built from a message, which serves as the WmpProvider; subclasses supply
 * the layout and other members.
 */
abstract class MessageCard(private val message: Message, layoutRes: Int) : WmpShareCard(layoutRes) {

    override fun getShareable(): WmpProvider {
        return message
    }
}
