/*
 * Shows an explore card whose original post carries a video, and plays it muted inside the list
 * while the card is visible. Clicks wired once in bindViews open the video message or its
 * comments, and onBind hands each item's message to the video layout. afterShown and afterHidden
 * work as a pair: together they add and remove the screen-state listener, switch autoplay on and
 * off, and keep the screen on only while the card is shown.
 */
package com.weltatix.jike.business.main.explore.viewholder

import io.belvinor.jellow.R

import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.explore.PostVideoCard
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.ScreenStateNotifier
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import com.weltatix.jike.view.widget.SimpleVideoLayout
import android.view.View

class PostVideoCardViewHolder(view: View, host: ItemList<*>) : BasePostCardViewHolder<PostVideoCard>(view, host) {
    @BindView(R.id.lay_video)
    lateinit var layVideo: SimpleVideoLayout

    /**
     * Ignores the screen-state flag and always reactivates autoplay; it is kept in a field so the
     * same instance can be removed again in afterHidden.
     */
    private val mAutoPlayListener = { _: Boolean -> layVideo.layAutoPlayVideo.setActive(true) }

    override fun bindViews() {
        super.bindViews()
        // Opens the video message with the autoplay view passed along, and tracks the play inside
        // the event action given to it. onRecycle runs after it returns.
        itemView.clicks().subscribe {
            Navigator.openVideoMessageWithCallback(itemView.context, (layVideo.layAutoPlayVideo as AutoPlayTarget), data.originalPost as Message, false, eventAction = {
                ServiceHub.statService.trackClick(data, "play_video")
            })
            onRecycle()
        }
        // Tapping the text opens the original post's comments instead of the video.
        tvContent.clicks().subscribe {
            Navigator.openMessageComments(itemView.context, data.originalPost as Message)
            ServiceHub.statService.trackClick(data, "view_original_post")
            onRecycle()
        }
        // Taps on the player are forwarded to itemView, so they take the same path as a tap on the
        // card.
        layVideo.layAutoPlayVideo.setClickAction { itemView.performClick() }
        layVideo.layAutoPlayVideo.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)
    }

    override fun onBind(card: PostVideoCard, item: PostVideoCard, position: Int) {
        super.onBind(card, item, position)

        val message = item.originalPost
        if (message.hasVideo()) {
            layVideo.setVideo(message as Message)
            layVideo.layAutoPlayVideo.prepare()
        }
    }

    override fun afterShown() {
        ScreenStateNotifier.addListener(mAutoPlayListener)
        // Autoplay in the list always starts muted.
        layVideo.layAutoPlayVideo.setMuted(true)
        layVideo.layAutoPlayVideo.setActive(true)

        SystemUtil.setKeepScreenOn(itemView.context, true)
    }

    override fun afterHidden() {
        ScreenStateNotifier.removeListener(mAutoPlayListener)
        layVideo.layAutoPlayVideo.setActive(false)

        SystemUtil.setKeepScreenOn(itemView.context, false)
    }
}
