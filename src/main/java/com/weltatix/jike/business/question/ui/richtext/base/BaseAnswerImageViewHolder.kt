/*
 * Base holder for answer rows that show one picture. It sizes the picture to the screen width
 * minus 30dp. It also forwards each tap on the picture, together with the bound item, to
 * onPicClick, which subclasses override.
 */
package com.weltatix.jike.business.question.ui.richtext.base

import io.belvinor.jellow.R

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.DisplayUtil
import io.belvinor.android.sdk.attr.dip

open class BaseAnswerImageViewHolder<T>(itemView: View) : BaseAnswerViewHolder<T>(itemView) {
    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    protected val imageWidth: Int

    init {
        imageWidth = DisplayUtil.screenWidth - itemView.context.dip(30)

        RxView.clicks(ivPic).doOnNext {
            item?.let { onPicClick(it) }
        }.subscribe()
    }

    protected fun setHeightByRatio(w: Int, h: Int) {
        // The height keeps the source aspect ratio at the fixed width, so a 1000x500 source at an
        // imageWidth of 1050 gets a height of 525.
        ivPic.layoutParams.height = (imageWidth.toFloat() / w * h).toInt()
        ivPic.requestLayout()
    }

    protected open fun onPicClick(item: T) {
    }

}
