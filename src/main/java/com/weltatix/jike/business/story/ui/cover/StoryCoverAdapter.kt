/*
 * Builds each story cover item as a square frame that holds an image with a dimming mask over it,
 * and merges double-clicks from every item into one stream. The square's side is taken from the
 * parent's smaller measured dimension each time the item is measured. A listener that sets the
 * mask's alpha is stored as a view tag under cover_flow_listener, so code that reads that tag can
 * dim the cover by progress. Double-clicks go into a PublishSubject that doubleClicks() exposes,
 * so subscribers see only clicks made after they subscribe.
 */
package com.weltatix.jike.business.story.ui.cover

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.story.ui.holder.StoryPictureViewHolder
import com.weltatix.jike.business.story.ui.widget.BaseCoverFlowView
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.click.view.NightView
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.ui.adapter.BaseListAdapter
import io.belvinor.android.sdk.core.view.setDoubleClickListener
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.math.min

/**
 * Adapter for the square story covers; a double-click on any cover is sent to subscribers of
 * doubleClicks.
 */
class StoryCoverAdapter : BaseListAdapter<StoryPictureViewHolder, Story>(StoryPictureViewHolder::class.java) {
    /**
     * Emits one Unit per double-click and does not replay, so it carries no item position and late
     * subscribers miss earlier clicks.
     */
    private val doubleClickSubject = PublishSubject.create<Unit>()

    override fun createItemHolder(parent: ViewGroup): StoryPictureViewHolder {
        val squareContainer = SquareContainer(parent).apply {
            // MATCH_PARENT is only requested here, because SquareContainer.onMeasure replaces both
            // specs with an exact square.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            addView(DaImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val mask = NightView(context).apply {
                // The mask starts fully transparent, so the cover is undimmed until a progress
                // value arrives.
                alpha = 0f
                setBackgroundResource(R.drawable.round_rect_radius_5_img_placeholder)
            }
            addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setTag(R.id.cover_flow_listener, CoverAlphaListener(mask))
        }
        val holder = StoryPictureViewHolder(squareContainer, this)
        // Every holder pushes the same Unit, so subscribers cannot tell which cover was
        // double-clicked.
        holder.itemView.setDoubleClickListener { doubleClickSubject.onNext(Unit) }
        return holder
    }

    /**
     * hide() returns a plain Observable, so callers can subscribe but cannot call onNext.
     */
    fun doubleClicks(): Observable<Unit> = doubleClickSubject.hide()

    class SquareContainer(private val container: ViewGroup) : NightFrameLayout(container.context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The incoming specs are ignored and both sides use the parent's last measured size;
            // for example, a 1080x1500 parent gives an exact 1080x1080 item.
            val measure = View.MeasureSpec.makeMeasureSpec(min(container.measuredWidth, container.measuredHeight), View.MeasureSpec.EXACTLY)
            super.onMeasure(measure, measure)
        }
    }

    class CoverAlphaListener(private val view: NightView) : BaseCoverFlowView.CoverFlowListener {
        override fun onProgressChanged(progress: Float) {
            // Progress 0 leaves the mask clear, and progress 1 gives an alpha of 0.5, half-dark.
            view.alpha = progress * 0.5f
        }
    }

}
