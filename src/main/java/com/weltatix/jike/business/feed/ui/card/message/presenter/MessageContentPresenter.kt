/*
 * Fills the body of a message card: collapsible text, source link line, video, picture grid and
 * media area. The constructor binds the views, sets up click and collapse tracking, and hands the
 * holder's views to FeedActions. bind(message) then stores the message and shows each part only
 * when the message has that kind of content. Handlers set up in init read the stored message, so
 * they act on the latest bound message and do nothing before the first bind. onVideoEvent passes
 * events straight to the video layout.
 */
package com.weltatix.jike.business.feed.ui.card.message.presenter

import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.interaction.FeedActions
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.data.client.ability.ContentAbility
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.CollapseTextView
import com.weltatix.jike.view.widget.MediaAreaLayout
import com.weltatix.jike.view.widget.VideoLayout
import com.weltatix.jike.view.widget.grid.GridPicLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

/**
 * 卡片正文 presenter
 */

class MessageContentPresenter<T : Message>(private val viewHolder: ExposureViewHolder<T>, pinCollapsed: Boolean) {

    @BindView(R.id.ctvContent)
    lateinit var ctvContent: CollapseTextView
    @BindView(R.id.glPics)
    lateinit var glPics: GridPicLayout
    @BindView(R.id.layMediaArea)
    lateinit var layMediaArea: MediaAreaLayout
    @BindView(R.id.layVideo)
    lateinit var layVideo: VideoLayout
    @BindView(R.id.tvViewSource)
    lateinit var tvViewSource: TextView

    /**
     * Set by bind. While it is null, the collapse, video and source-link handlers do nothing.
     */
    private var message: Message? = null

    init {
        ButterKnife.bind(this, viewHolder.itemView)

        ctvContent.apply {
            enableScrollToTop()
            setOnCollapseChangeListener {
                message?.let {
                    // Each collapse change is tracked along with whether the message has an
                    // attached comment.
                    ServiceHub.getStatService().trackClickWithMap(it as Trackable, "view_full_text",
                            mapOf("with_top_comment" to it.hasAttachedComment()))
                }
            }
            useLightStyle()
        }

        layVideo.setClickAction { v ->
            message?.let {
                Navigator.openVideoMessageWithCallback(layVideo.context, v, it, true)
            }
        }

        FeedActions.copyContent(viewHolder)
        FeedActions.bindPicClick(viewHolder, glPics)
        FeedActions.bindMusicAction(viewHolder, layMediaArea)
        FeedActions.bindMediaCard(viewHolder, layMediaArea)

        // pinCollapsed comes from the constructor, so it holds for the presenter's whole life, not
        // per bind.
        if (pinCollapsed) {
            ctvContent.pinCollapsed()
        }

        RxView.clicks(tvViewSource)
                .subscribe { message?.run { Navigator.openMessageLink(tvViewSource, this) } }
    }


    fun bind(message: T) {
        this.message = message

        // Pure plain text gets the larger limits. For example, a text-only message gets 16 and 8,
        // and any other message gets 10 and 5.
        val (lineLimit, pictureLineLimit) = if (message.isPurePlainText())  16 to 8 else  10 to 5
        ctvContent.setLineLimits(lineLimit, pictureLineLimit)

        ctvContent.takeIfVisible { message.hasContent() }
                ?.bind(viewHolder.itemView, message as ContentAbility)

        tvViewSource.takeIfVisible { message.hasSimpleRawLink() }
                ?.apply {
                    // The left icon is added only while drawable slot 0 is empty, so binding a
                    // recycled holder again does not set it twice.
                    if (tvViewSource.compoundDrawables[0] == null) {
                        tvViewSource.setDrawableLeft(R.drawable.ic_personaltab_activity_add_link, context.dip(16f))
                    }
                }

        layVideo.takeIfVisible { message.hasVideo() }
                ?.setVideo(message)

        glPics.takeIfVisible { message.hasPic() }
                ?.run {
                    // The second argument is false whenever the message also has video or audio.
                    setPictures(message.pictures, !(message.hasVideo() || message.hasAudio()))
                    refreshAll()
                }

        layMediaArea.takeIfVisible { message.hasAudio() }
                ?.bindMessage(message)
    }

    /**
     * The type and value are passed unchanged to the video layout.
     */
    fun onVideoEvent(type: Int, value: Any?) {
        layVideo.dispatchAction(type, value)
    }
}
