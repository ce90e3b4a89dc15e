/*
 * Editor row for one picture, whose item text is a local file path. loadImage reads only the
 * file's pixel size off the main thread. It then sets the row height from that size and loads the
 * image with Glide into the view. Tapping the picture opens a non-checkable picture preview for
 * the same path.
 */
package com.weltatix.jike.business.question.ui.richtext.edit

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.question.answer.TextItem
import com.weltatix.jike.business.question.ui.richtext.base.BaseAnswerImageViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AnswerEditImageViewHolder(itemView: View)
    : BaseAnswerImageViewHolder<Any>(itemView) {

    /**
     * The bottom margin is removed for this editor row only; the shared layout is left as it is.
     */
    init {
        (ivPic.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
    }

    /**
     * The generic setItem entry point casts to TextItem and goes through the same load path as the
     * adapter.
     */
    override fun setItem(item: Any) {
        loadImage(item as TextItem)
    }

    override fun onPicClick(item: Any) {
        openPreview(item as TextItem)
    }

    fun loadImage(item: TextItem) {
        // The item is stored before loading, so a tap during the load already previews this
        // picture.
        super.setItem(item)

        // Reading the bounds runs on the io scheduler. Sizing and the Glide request run back on
        // the main thread, because both touch the view.
        Single.create(BitmapBoundsSubscriber(item))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    val width = it.outWidth
                    val height = it.outHeight
                    setHeightByRatio(width, height)

                    RgGlideRequests.with(ivPic)
                            .load(item.text)
                            .placeholder(R.color.image_placeholder)
                            .into(ivPic)
                }.subscribe()
    }

    protected fun openPreview(item: TextItem) {
        val payload = PicturePayload(Picture(item.text))
        // The preview opens with checkable set to false.
        payload.checkable = false
        Navigator.openPicture(itemView.context, payload)
    }


    // Reads only the image bounds of the local file
    private class BitmapBoundsSubscriber internal constructor(internal val item: TextItem) : SingleOnSubscribe<BitmapFactory.Options> {

        /**
         * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
         * no bitmap, so reading the size of a large file stays cheap.
         */
        @Throws(Exception::class)
        override fun subscribe(emitter: SingleEmitter<BitmapFactory.Options>) {
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(item.text, options)
                emitter.onSuccess(options)
            } catch (e: Exception) {
                emitter.onError(e)
            }

        }
    }
}
