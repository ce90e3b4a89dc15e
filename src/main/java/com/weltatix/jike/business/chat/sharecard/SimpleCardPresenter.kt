/*
 * Binds a ShareCardItem into a simple share card layout and signals through a Completable when its
 * image is ready. Views are bound with ButterKnife at construction, and bindData sets the texts
 * and starts a rounded-corner image load.
 */
package com.weltatix.jike.business.chat.sharecard

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.jellow.R
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

class SimpleCardPresenter(context: Context) : ShareCardPresenter(
        context,
        R.layout.list_item_chat_share_card_simple
) {

    @BindView(R.id.iv_pic) lateinit var ivPic: ImageView
    @BindView(R.id.tv_title) lateinit var tvTitle: TextView
    @BindView(R.id.tv_description) lateinit var tvDescription: TextView


    /**
     * Runs after the superclass has inflated view, so the bindings can find their views.
     */
    init {
        ButterKnife.bind(this, view)
    }

    fun bindData(data: ShareCardItem): Completable {

        tvTitle.text = data.title
        tvDescription.text = data.description
        val context = ivPic.context
        // A CompletableSubject keeps its completion, so a subscriber that arrives after the image
        // is ready still completes at once.
        val subject = CompletableSubject.create()
        RgGlideRequests.with(ivPic)
                .load(data.image)
                .transform(RoundedCornerTransform(context))
                .listenReady {
                    subject.onComplete()
                }
                .into(ivPic)

        return subject
    }
}
