/*
 * Rx consumer that ignores the emitted value and starts the comment card share screen. The comment
 * given at construction goes under the "comment" extra.
 */
package com.weltatix.jike.global

import android.content.Context
import android.content.Intent
import com.weltatix.jike.business.sso.ui.ShareCommentCardActivity
import com.weltatix.jike.data.server.meta.type.message.Comment
import io.reactivex.functions.Consumer

class CommentCardShareConsumer(private val context: Context, private val comment: Comment) : Consumer<Any> {
    override fun accept(t: Any) {
        val intent = Intent(context, ShareCommentCardActivity::class.java)
                .putExtra("comment", comment)
        Navigator.startIntent(context, intent)
    }
}
