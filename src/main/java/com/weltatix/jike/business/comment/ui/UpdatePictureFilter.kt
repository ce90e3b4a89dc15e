package com.weltatix.jike.business.comment.ui

import com.weltatix.jike.business.picture.options.TileControllerHolder
import com.weltatix.jike.core.function.DrawableBitmapTransformer
import com.weltatix.jike.data.server.meta.type.message.Comment
import io.belvinor.android.sdk.collection.replace

internal class UpdatePictureFilter(private val event: TileControllerHolder) : DrawableBitmapTransformer<Comment, Boolean> {

    override fun call(comment: Comment): Boolean {
        // Only the comment whose pictures were shown takes the new picture list; true marks its
        // row for refresh.
        if (comment != event.pictureOption.message) {
            return false
        }
        comment.pictures.replace(event.pictureOption.pictures)
        return true
    }
}
