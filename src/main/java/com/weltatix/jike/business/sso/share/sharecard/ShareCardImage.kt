/*
 * Renders a share card to an image file. createShareImage picks a presenter for a Message or a
 * Topic, then wraps its view and binding call in a ShareCardImage. loadShareImage prepares the
 * view tree, binds the data, lays the view out again at the fixed width, screenshots it into a
 * bitmap, saves it, and emits the absolute file path.
 */
package com.weltatix.jike.business.sso.share.sharecard

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.chat.sharecard.MessagePresenter
import com.weltatix.jike.business.chat.sharecard.ShareCardItem
import com.weltatix.jike.business.chat.sharecard.SimpleCardPresenter
import com.weltatix.jike.business.main.ui.topicdetail.getUsersIntro
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.childrenRecursiveSequence
import io.belvinor.android.sdk.core.view.fakeLayoutFixedWidth
import io.belvinor.android.sdk.core.view.takeScreenshot
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource

class ShareCardImage(private val rootView: View, private val loadFunc: () -> Completable) {

    companion object {
        /**
         * Computed once from the application: 250 dip converted to pixels and shared by every
         * card.
         */
        private val cardWidth = ServiceHub.application.dip(250)

        // Returns null for types that have no share card.
        fun createShareImage(context: Context, typeNeo: TypeNeo): Single<String>? {
            if (typeNeo is Message) {
                return MessagePresenter(context).let {
                    // The bind call is made inside loadShareImage, after the view tree has been
                    // prepared.
                    ShareCardImage(it.view) { it.bind(typeNeo) }
                }.loadShareImage()
            } else if (typeNeo is Topic) {
                // Topic cards use a caption containing the topic content and the middle-size
                // picture. If intro() is null or empty (for example ""), getUsersIntro() is used
                // instead.
                val shareCard = ShareCardItem(
                        "推荐加入：${typeNeo.content}",
                        typeNeo.preferMiddleUrl(),
                        typeNeo.intro()?.takeIf { it.isNotEmpty() } ?: typeNeo.getUsersIntro()
                )
                return SimpleCardPresenter(context).let {
                    ShareCardImage(it.view) { it.bindData(shareCard) }
                }.loadShareImage()

            }
            return null
        }
    }

    // Lays the card out at a fixed width, renders it to a bitmap and saves it, emitting the file path.
    fun loadShareImage(): Single<String> {
        (rootView as? ViewGroup)?.apply {
            // A root that is not a ViewGroup skips this preparation. Otherwise it is laid out,
            // child transitions are disabled, and image shadows are turned off on every
            // DaImageView before binding.
            fakeLayoutFixedWidth(cardWidth)
            ImageUtil.disableChildTransitions(this)
            childrenRecursiveSequence().forEach {
                (it as? DaImageView)?.apply {
                    setNeedImageShadow(false)
                }
            }
        }

        // doOnSubscribe re-lays out the view before the binding work runs, and andThen takes the
        // screenshot only after binding completes. singleOrError fails if saving emits no file or
        // more than one.
        return loadFunc()
                .doOnSubscribe { rootView.fakeLayoutFixedWidth(cardWidth) }
                .andThen(SingleSource<Bitmap> { observer ->
                    observer.onSuccess(rootView.takeScreenshot { w, h -> BitmapUtils.createBitmap(w, h) })
                })
                .toObservable()
                .flatMap { ImageUtil.saveBitmapAsFile(it) }
                .map { it.absolutePath }
                .singleOrError()
    }
}
