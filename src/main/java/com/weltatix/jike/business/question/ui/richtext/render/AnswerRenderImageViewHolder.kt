/*
 * Binds one picture block of an answer into an image view: setItem sizes the view from the
 * picture's aspect ratio and loads a bitmap no wider than the view, and a tap opens the picture
 * viewer with the answer attached as its message. The base setItem runs first, before any sizing
 * or loading here.
 */
package com.weltatix.jike.business.question.ui.richtext.render

import android.view.View
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.question.answer.PictureAnswerItem
import com.weltatix.jike.business.question.ui.richtext.base.BaseAnswerImageViewHolder
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R

class AnswerRenderImageViewHolder(itemView: View) : BaseAnswerImageViewHolder<PictureAnswerItem>(itemView) {

    override fun setItem(item: PictureAnswerItem) {
        super.setItem(item)

        if (item.hasValidPicture()) {
            val pic = item.picture
            setHeightByRatio(pic.width, pic.height)
            // This caps the decode width at the view width and keeps the ratio. For example, with
            // imageWidth 1080 and a 2000x1000 picture, the size is 1080 wide and 1000*1080/2000 =
            // 540 high.
            val scaleWidth = Math.min(imageWidth, pic.width)
            val scaleHeight = pic.height * scaleWidth / pic.width

            RgGlideRequests.with(ivPic)
                    .load(item.picture.picUrl)
                    .override(scaleWidth, scaleHeight)
                    .placeholderResId(R.color.image_placeholder)
                    .into(ivPic)
        } else {
            // Without a valid picture, the image still loads but with no size override, and the
            // answer id and URL are logged.
            RgGlideRequests.with(ivPic)
                    .load(item.picture.picUrl)
                    .placeholderResId(R.color.image_placeholder)
                    .into(ivPic)
            Logger.get().e("The Answer pic is invalid id: " + item.answer.id() + " pic: " + item.picture.picUrl)
        }
    }

    override fun onPicClick(item: PictureAnswerItem) {
        val context = itemView.context
        val pictureOption = PicturePayload(item.picture, ivPic).withMessage(item.answer as Message)
        Navigator.openPicture(context, pictureOption)
    }
}
