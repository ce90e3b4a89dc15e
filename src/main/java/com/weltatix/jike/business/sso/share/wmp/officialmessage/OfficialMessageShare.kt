/*
 * Base for official-message cards: the message itself is the share provider, so its wmpId decides
 * whether buildShareContent can proceed.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage

import androidx.annotation.LayoutRes
import com.weltatix.jike.business.sso.share.wmp.WmpShareCard
import com.weltatix.jike.data.client.ability.WmpProvider
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage

abstract class OfficialMessageShare(private val message: OfficialMessage, @LayoutRes layoutRes: Int) : WmpShareCard(layoutRes) {
    override fun getShareable(): WmpProvider = message
}
