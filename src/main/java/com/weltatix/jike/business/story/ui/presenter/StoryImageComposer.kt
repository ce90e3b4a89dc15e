package com.weltatix.jike.business.story.ui.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.model.api.RxQiniu
import com.weltatix.jike.model.api.StoryApi
import io.reactivex.Observable

/**
 * Makes the story picture: the loaded image with the text layer drawn over it, saved, uploaded
 * and sent as a new story.
 */
class StoryImageComposer(private val textLayer: View, private val ivStory: ImageView) {

    /**
     * Null while no picture is loaded, so there is nothing to share.
     */
    fun shareEmoji(emoji: String, poi: Any?, isPrivate: Boolean, textLabels: List<String>, ref: String?): Observable<Story>? {
        if (ivStory.drawable == null || ivStory.width <= 0 || ivStory.height <= 0) {
            return null
        }
        return ImageUtil.saveBitmapToPath(compose())
                .flatMap { RxQiniu.uploadImageList(listOf(it)) }
                .flatMap { StoryApi.addStory(it.first().second, emoji, poi, isPrivate, textLabels, ref) }
    }

    private fun compose(): Bitmap {
        val bitmap = Bitmap.createBitmap(ivStory.width, ivStory.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        ivStory.draw(canvas)
        val storyLocation = IntArray(2).also { ivStory.getLocationInWindow(it) }
        val layerLocation = IntArray(2).also { textLayer.getLocationInWindow(it) }
        canvas.translate((layerLocation[0] - storyLocation[0]).toFloat(), (layerLocation[1] - storyLocation[1]).toFloat())
        textLayer.draw(canvas)
        return bitmap
    }
}
