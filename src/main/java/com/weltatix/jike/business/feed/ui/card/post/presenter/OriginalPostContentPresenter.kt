/*
 * Binds an OriginalPost into the views of an OriginalPostViewHolder. The constructor binds the
 * view fields and registers the click handlers once, and bind() then fills each section for
 * whichever post it is given. The handlers declared here read the post from the mutable
 * originalPost field, so they act on the most recently bound post and do nothing before the first
 * bind(). StyleType decides whether the text is pinned collapsed and whether the time and location
 * rows may appear. onPartialUpdate passes payload updates to the video and picture views without a
 * full rebind.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import com.weltatix.jike.business.feed.ui.card.showTime
import com.weltatix.jike.business.feed.ui.card.showLocation
import com.weltatix.jike.business.feed.ui.card.shouldPinCollapsed
import io.belvinor.jellow.R

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.feed.interaction.FeedActions
import com.weltatix.jike.business.feed.ui.card.post.viewholder.OriginalPostViewHolder
import com.weltatix.jike.business.personalupdate.create.ui.widget.LinkReferLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.ugcTimeStr
import com.weltatix.jike.view.widget.CollapseTextView
import com.weltatix.jike.view.widget.MediaAreaLayout
import com.weltatix.jike.view.widget.VideoLayout
import com.weltatix.jike.view.widget.grid.GridPicLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setAllVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.reactivex.Observable

class OriginalPostContentPresenter(vh: OriginalPostViewHolder, styleType: StyleType) {
    @BindView(R.id.ctv_content)
    lateinit var ctvContent: CollapseTextView
    @BindView(R.id.gl_pics)
    lateinit var glPics: GridPicLayout
    @BindView(R.id.lay_video)
    lateinit var layVideo: VideoLayout
    @BindView(R.id.lay_media_area)
    lateinit var layMediaArea: MediaAreaLayout
    @BindView(R.id.lay_link_refer)
    lateinit var layLinkRefer: LinkReferLayout
    @BindView(R.id.tv_bottom_time)
    lateinit var tvBottomTime: TextView
    @BindView(R.id.tv_bottom_poi)
    lateinit var tvBottomPoi: TextView
    @BindView(R.id.iv_bottom_poi)
    lateinit var ivBottomPoi: View
    @BindView(R.id.tv_bottom_distance)
    lateinit var tvBottomDistance: TextView

    private val viewHolder: OriginalPostViewHolder
    private val styleType: StyleType

    /**
     * Set by bind(). While it is still null, the link, video and POI click handlers return without
     * doing anything.
     */
    private var originalPost: OriginalPost? = null

    init {
        this.viewHolder = vh
        this.styleType = styleType
        // This must run before any @BindView field is read below, or the lateinit properties
        // throw.
        ButterKnife.bind(this, viewHolder.itemView)
        // The lambda reads the field each time it is called, so the collapse logic sees the
        // currently bound post rather than the null value present at construction.
        FullTextCollapsePresenter.bindCollapsible(ctvContent) { this.originalPost }
        if (styleType.shouldPinCollapsed()) {
            ctvContent.pinCollapsed()
        }

        // A click is tracked only once a post has been bound, and it is tracked against that post.
        layLinkRefer.setClickListener { ServiceHub.statService.trackClick(originalPost ?: return@setClickListener, "view_source_detail") }

        layVideo.setClickAction {
            val post = originalPost ?: return@setClickAction
            Navigator.openVideoMessageWithCallback(layVideo.context, it, post)
            ServiceHub.statService.trackClick(post, "personal_update_source_detail")
        }

        FeedActions.bindPicClick(viewHolder, glPics)
        FeedActions.bindMusicAction(viewHolder, layMediaArea)
        FeedActions.bindMediaCard(viewHolder, layMediaArea)

        layVideo.stopAutoPlay()

        // both the POI label and its icon open the POI page
        Observable.merge(tvBottomPoi.clicks(), ivBottomPoi.clicks())
                .subscribe {
                    // Navigation happens only for posts with a POI. A null poiId returns from the
                    // subscribe block without opening anything.
                    originalPost?.takeIf(OriginalPost::hasPoi)?.let {
                        Navigator.openUrlAsync(getPoiTextView().context, (it.poi.poiId ?: return@subscribe))
                    }
                }
    }

    fun getVideoLayout(): VideoLayout {
        return layVideo
    }

    fun getPoiTextView(): TextView {
        return tvBottomPoi
    }

    /**
     * Applies the same 15dp top margin to all five content sections.
     */
    fun applyTopMargins() {
        setTopMargin(ctvContent)
        setTopMargin(layLinkRefer)
        setTopMargin(layVideo)
        setTopMargin(glPics)
        setTopMargin(layMediaArea)
    }

    /**
     * The cast throws unless the view's layoutParams are MarginLayoutParams. Assigning the params
     * back is what makes the view use the changed margin.
     */
    private fun setTopMargin(view: View) {
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        val spaceN = view.context.dip(15f)
        lp.topMargin = spaceN
        view.layoutParams = lp
    }

    /**
     * Each section passes its condition to takeIfVisible, and the ?. chain fills that view only
     * when the call returns non-null.
     */
    fun bind(originalPost: OriginalPost) {
        this.originalPost = originalPost
        with(originalPost) {
            ctvContent.takeIfVisible { hasContent() }?.bind(viewHolder.itemView, this)

            layVideo.takeIfVisible { hasVideo() }?.setVideo(this)

            glPics.takeIfVisible { hasPic() }?.apply {
                setPictures(pictures)
                refreshAll()
            }

            layMediaArea.takeIfVisible { hasAudioLink() }?.bindMessage(this)

            // bind link info
            layLinkRefer.takeIfVisible { hasRawLink() }?.apply {
                setData(originalPost.linkInfo)
            }

            tvBottomTime.takeIfVisible { styleType.showTime() }?.run {
                text = createdAt.ugcTimeStr(styleType)
            }

            // Here setAllVisibleOrGone yields a Boolean, and the name is written only when it is
            // true. For example, with location enabled and no POI, the label keeps its old text.
            listOf(ivBottomPoi, tvBottomPoi).setAllVisibleOrGone { styleType.showLocation() && hasPoi() }.takeIf { it }?.run {
                tvBottomPoi.text = originalPost.poi.name
            }

            tvBottomDistance.takeIfVisible { styleType.showLocation() && hasDistance() }?.run {
                text = distance
                // The view event is tracked on every bind that shows a distance, so binding the
                // same post again tracks it again.
                ServiceHub.statService.trackView(originalPost, "view_location")
            }
        }
    }

    /**
     * Only the video and picture views receive partial updates. The text, link, time and location
     * views keep their last bound values.
     */
    fun onPartialUpdate(position: Int, payLoad: Any?) {
        layVideo.dispatchAction(position, payLoad)
        glPics.updateGifState(position, payLoad)
    }
}
