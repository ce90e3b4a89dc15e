/*
 * Binds a comment's last picture into a grid cell sized from that picture's width and height, and
 * keeps the size right when the parent is resized. bindComment() stores the comment and the
 * picture. The tap, placeholder and size-change handlers set up in init read those stored values
 * later. The cell is reset and resized only when the aspect ratio differs from the last bound one.
 * Subclasses supply refresh() for rebinding.
 */
package com.weltatix.jike.business.comment.ui

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.view.widget.grid.GridImageSizer
import com.weltatix.jike.view.widget.grid.GridPicItemView
import com.weltatix.jike.view.widget.grid.GridPicLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.doOnLayoutSizeChange
import io.belvinor.android.sdk.core.view.takeIfVisible

abstract class CommentPictureBinder(private val gridView: GridPicItemView) {
    private var comment: Comment? = null
    private var currentPicture: Picture? = null
    /**
     * Set to 0 after a comment without a visible picture, so the next picture with a nonzero ratio
     * resizes the cell.
     */
    private var lastRatio: Float = 0.toFloat()

    init {

        GridPicLayout.bindClickActions(gridView, { ivPic ->
            if (hasPic()) {
                // A tap opens the last picture, the same one binding uses.
                val picture = comment!!.pictures.last()
                if (ImageUtil.isNotLoading(ivPic)) {
                    GridPicLayout.bindPicture(gridView, picture, false)
                }
                val payload = PicturePayload(picture, ivPic)
                payload.withMessage(comment)
                Navigator.openPicture(ivPic.context, payload)
            }
        }, {
            if (hasPic()) {
                // The second callback marks the last picture to skip its placeholder and has the
                // subclass rebind.
                comment!!.pictures.last().ignorePlaceholder = true
                refresh()
            }
        })

        (gridView.parent as? ViewGroup)?.doOnLayoutSizeChange {
            currentPicture?.takeIf { gridView.visibility == View.VISIBLE }
                    ?.takeIf { resizePicture(it) }
                    ?.run {
                        // A requestLayout() issued during a layout pass may not take effect, so in
                        // that case it is posted to run after the pass.
                        if (gridView.isInLayout) {
                            gridView.requestLayout()
                        } else {
                            gridView.post { gridView.requestLayout() }
                        }
                    }
        }
    }

    fun bindComment(comment: Comment) {
        this.comment = comment
        val optionalGridView = gridView.takeIfVisible(predicate = HasPicPredicate(comment))
        if (optionalGridView != null) {
            val picture = comment.pictures.last()
            val ratio = picture.ratio
            // Consecutive pictures with the same ratio keep the current cell size, with no reset
            // and no resize.
            if (ratio != lastRatio) {
                GridPicLayout.resetItem(gridView)
                resizePicture(picture)
            }
            GridPicLayout.bindPicture(optionalGridView, picture, false)
            lastRatio = ratio
            currentPicture = picture
        } else {
            lastRatio = 0f
        }
    }

    /**
     * @return true if gridView layout param updated
     */
    private fun resizePicture(picture: Picture): Boolean {
        val ratio = intArrayOf(picture.width, picture.height)
        // The available width is the screen width less 100dp. fitSize returns [width, height].
        val newSize = GridImageSizer.fitSize(ratio, DisplayUtil.screenWidth - gridView.context.dip(100f))
        // Layout params are written only when the size differs. The true result tells the
        // size-change handler to request layout.
        gridView.layoutParams.takeIf { it.width != newSize[0] || it.height != newSize[1] }
                ?.let {
                    it.width = newSize[0]
                    it.height = newSize[1]
                    return true
                }
        return false
    }

    private fun hasPic(): Boolean {
        return comment?.hasPic() == true
    }

    protected abstract fun refresh()

}
