/*
 * Shows the standard tip card for a bulletin, with a title, content, picture, an optional action
 * button and a close icon. Tapping the close icon logs a "close" event and always dismisses the
 * card. Tapping the button or the card logs "enter", then dismisses only if the button asks for
 * it, then opens the link. onBind also reports a view event whenever the bound bulletin differs
 * from the last one reported.
 */
package com.weltatix.jike.business.feed.ui.bulletin

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.Bulletin
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.mapNonNull
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

/**
 * tip card
 */
open class TipCardViewHolder(itemView: View, host: ItemList<*>) : FeedCardViewHolder<Bulletin>(itemView, host) {

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_button)
    lateinit var tvButton: TextView
    @BindView(R.id.iv_close)
    lateinit var ivClose: ImageView

    override fun bindViews() {
        super.bindViews()

        // close
        RxView.clicks(ivClose).map(AnyToUnit).mapNonNull { data }.doOnNext {
            logEvent(false, it)
            // force = true removes the card even when the button is absent or not set to dismiss
            // on click.
            BulletinActions.dismissBulletin(this, it, true)
        }.subscribe()

        //click
        val clicks = RxView.clicks(tvButton).map(AnyToUnit).mergeWith(RxView.clicks(itemView).map(AnyToUnit))
        clicks.mapNonNull { data }.subscribe {
            logEvent(true, data)
            BulletinActions.dismissBulletin(this, data)
            BulletinActions.clickBulletin(this, data)
        }
    }

    /**
     * Holds the last bulletin reported as viewed. Rebinding an equal item sends no new view event,
     * but binding A, then B, then A again reports A twice.
     */
    private var trackedBulletin: Bulletin? = null
    private fun logEvent(click: Boolean, data: Bulletin) {
        data.apply {
            // Uses the same "tip_card" key as the view event. The "type" value tells enter apart
            // from close.
            ServiceHub.statService.trackClickWithMap(this, "tip_card", hashMapOf(
                    "type" to if (click) "enter" else "close",
                    "title" to title,
                    "url" to button?.linkUrl,
                    "text" to content))
        }
    }

    override fun onBind(oldItem: Bulletin?, item: Bulletin, index: Int) {
        super.onBind(oldItem, item, index)
        RgGlideRequests.with(itemView)
                .load(item.picture.preferMiddleUrl())
                .placeholderResId(R.color.image_placeholder)
                .into(ivPic)
        tvTitle.text = item.title
        tvContent.text = item.content
        tvButton.text = item.button?.text
        // The button is hidden when the bulletin has no button or the button's text is null or
        // empty.
        tvButton.setVisibleOrGone { !item.button?.text.isNullOrEmpty() }

        if (item != trackedBulletin) {
            trackedBulletin = item
            ServiceHub.statService.trackViewWithMap(item, "tip_card", hashMapOf(
                    "title" to item.title,
                    "text" to item.content,
                    "url" to item.button?.linkUrl
            ))
        }

    }
}
