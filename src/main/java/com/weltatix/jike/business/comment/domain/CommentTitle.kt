/*
 * Turns a header title into a Comment row whose id is built from its title's hash, with insert
 * type 0.
 */
package com.weltatix.jike.business.comment.domain

import androidx.annotation.Keep
import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.server.meta.type.message.Comment

@Keep
class CommentTitle(@JvmField val title: String, @JvmField val enableOrder: Boolean) : Comment(), InsertTypeProvider {

    init {
        id = javaClass.simpleName + title.hashCode()
    }

    override fun insertType() = 0
}
