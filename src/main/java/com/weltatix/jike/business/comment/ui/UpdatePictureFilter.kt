package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.core.function.DrawableBitmapTransformer
import com.weltatix.jike.data.server.meta.type.message.Comment

internal class UpdatePictureFilter(private val event: TileControllerHolder) : DrawableBitmapTransformer<Comment, Boolean> {

    override fun call(comment: Comment): Boolean {
        // Returns whether this comment took the picture of the event's controller, marking the row
        // for refresh.
        return comment.updateSelf(event.controller.picture)
    }
}
