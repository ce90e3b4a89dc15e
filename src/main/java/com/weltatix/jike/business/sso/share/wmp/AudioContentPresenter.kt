/*
 * Binds an audio item's title, author and thumbnail into views inside a supplied layout. The
 * constructor binds the annotated views through ButterKnife, so bindTexts and createLoaders rely
 * on it having run first. createLoaders does not load anything itself: it returns two deferred
 * image loads, and each one hands its completion callback to a CallbackRequestListener, so the
 * caller decides when the loads start.
 */
package com.weltatix.jike.business.sso.share.wmp

import io.belvinor.jellow.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip

class AudioContentPresenter(view: View, private val audio: Audio) {

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView
    @BindView(R.id.tv_author)
    lateinit var tvAuthor: TextView

    init {
        ButterKnife.bind(this, view)
    }


    fun bindTexts() {
        tvTitle.text = audio.title
        tvAuthor.text = audio.author
    }

    /**
     * Both loads use the same thumbnail URL. The first rounds corners by 6dp converted to pixels,
     * and the second applies RoundedCornerTransformation(8).
     */
    fun createLoaders(): List<((() -> Unit) -> Unit)> {
        return listOf({ it: () -> Unit ->
            RgGlideRequests.with(ivPic).asBitmap().load(audio.thumbnailPicUrl()).withNoTransition()
                    .transform(RoundedCornerTransform(ivPic.context, ivPic.context.dip(6f).toFloat()))
                    .listener(CallbackRequestListener { it() })
                    .into(ivPic)
        }, {
            RgGlideRequests.with(ivBg)
                    .asBitmap()
                    .load(audio.thumbnailPicUrl())
                    .transform(RoundedCornerTransformation(8))
                    .listener(CallbackRequestListener { it() })
                    .into(ivBg)
        })
    }
}
