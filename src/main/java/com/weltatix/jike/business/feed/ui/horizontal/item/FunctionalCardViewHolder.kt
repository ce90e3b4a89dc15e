/*
 * Binds a horizontal feed card of type FunctionalCard: a picture, a title, a subtitle, an optional
 * close icon and zero to two action buttons. onBind fills the views from the card, logs one view
 * event per card, and wires each button through configButtonView, which logs the click, opens the
 * button URL and may drop the card from the adapter. startExposure and stopExposure add and remove
 * the same marker object on the stat service, so the two calls must stay paired. Subclasses supply
 * trackType, which is sent as the "type" value in every tracking map here.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.setVisible
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Marker
import com.weltatix.jike.core.route.UriRouter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.FunctionalCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

abstract class FunctionalCardViewHolder(
        view: View, host: ItemList<*>,
) : ExposureViewHolder<FunctionalCard>(view, host) {

    @BindView(R.id.layContainer)
    lateinit var layContainer: View

    @BindView(R.id.ivPic)
    lateinit var ivPic: ImageView

    @BindView(R.id.tvTitle)
    lateinit var tvTitle: TextView

    @BindView(R.id.tvContent)
    lateinit var tvContent: TextView

    @BindView(R.id.tvLeftAction)
    lateinit var tvLeftAction: TextView

    @BindView(R.id.tvRightAction)
    lateinit var tvRightAction: TextView

    @BindView(R.id.viewLocationHelper)
    @JvmField
    var viewLocationHelper: View? = null

    @BindView(R.id.ivClose)
    lateinit var ivClose: View

    override fun bindViews() {
        super.bindViews()
        // With exactly one button, the right action is the only visible one (case 1 in onBind), so
        // a tap anywhere on the card behaves like tapping it.
        layContainer.clicks()
                .filter { data.buttons.size == 1 }
                .subscribe {
                    tvRightAction.performClick()
                }
    }

    /**
     * One instance per holder, so removePageHistoryObserver gets the same object that
     * addPageHistoryObserver registered.
     */
    private val trackListener: Marker = object : Marker {}

    override fun startExposure() {
        super.startExposure()
        trackListener.also { ServiceHub.statService.addPageHistoryObserver(it) }
    }

    override fun stopExposure() {
        super.stopExposure()
        trackListener.also { ServiceHub.statService.removePageHistoryObserver(it) }
    }

    /**
     * 卡片类型，用于track
     */
    protected abstract val trackType: String


    override fun onBind(oldItem: FunctionalCard?, newItem: FunctionalCard, index: Int) {
        // The flag is stored on the data item rather than the holder, so rebinding or recycling
        // the same card does not log a second view event.
        if (!newItem.track) {
            newItem.track = true
            ServiceHub.statService.trackViewWithMap(
                    newItem, "horizontal_recommendation_received_individual",
                    mapOf("type" to trackType)
            )
        }

        // The close handler is attached only when this chained call returns the view, which
        // depends on the card's enableDismiss.
        ivClose.takeIfVisible { newItem.enableDismiss }
                ?.also { close ->
                    ivClose.attachTouchFeedback(ScaleTouchFeedback())
                    // Removes the row at this holder's position first, then reports the dismissal
                    // to the server and lets the holder clean up.
                    close.clicks().subscribe {
                        adapterRaw.removeItemAt(position)
                        FeedApi.dismissFeedItem(newItem).subscribe()
                        onRecycle()
                    }
                }

        RgGlideRequests.with(ivPic).load(newItem.pictureUrl).intoImageView(ivPic)
        tvTitle.text = newItem.title
        tvContent.text = newItem.subtitle
        val buttons = newItem.buttons
        // Only counts 0, 1 and 2 have a branch; for any other count this block changes nothing.
        when (buttons.size) {
            0 -> {
                tvLeftAction.visibility = View.GONE
                tvRightAction.visibility = View.GONE
                viewLocationHelper?.let { it.setVisible(false) }
            }
            1 -> {
                tvLeftAction.visibility = View.GONE
                tvRightAction.visibility = View.VISIBLE
                viewLocationHelper?.let { it.setVisible(false) }
                // A single button goes on the right and is the only highlighted one.
                configButtonView(tvRightAction, buttons.first(), true)

            }
            2 -> {
                tvLeftAction.visibility = View.VISIBLE
                tvRightAction.visibility = View.VISIBLE
                viewLocationHelper?.let { it.setVisible(true) }

                // Index 0 goes to the left view and index 1 to the right; neither is highlighted.
                listOf(tvLeftAction, tvRightAction)
                        .forEachIndexed { index, view ->
                            configButtonView(view, buttons[index])
                        }
            }
        }
    }

    private fun configButtonView(view: TextView, button: FunctionalCard.Button, highlight: Boolean = false) {
        view.text = button.content
        view.clicks().subscribe {
            ServiceHub.statService.trackClickWithMap(
                    data, "horizontal_recommendation_click_individual",
                    mapOf("type" to trackType, "content" to button.content)
            )

            Navigator.openUrlAsync(context2, button.url)
            // Action URLs remove the card after opening; any other URL leaves the card in the
            // list.
            if (UriRouter.isActionUrl(button.url)) {
                adapterRaw.removeItemAt(position)
            } else {
                data.extraTag = data
            }
        }

        // Highlighted buttons get the yellow fill with text_dark_gray text; the rest get the gray
        // background with jike_text_dark_gray.
        val backgroundColor = if (highlight) R.color.jike_yellow else R.color.jike_background_gray
        val textColor = if (highlight) R.color.text_dark_gray else R.color.jike_text_dark_gray
        view.setTextColor(context2.color(textColor))
        ViewDecorator.newCornerFill(backgroundColor)
                .bind(view)

        view.attachTouchFeedback(ScaleTouchFeedback())
    }

}
