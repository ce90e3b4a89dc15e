/*
 * Wraps a full-size StoryTagView and links its dragging and removal to a delete area and a removal
 * animation view. The constructor wires the view's move listener to highlight the delete icon once
 * drag progress passes the threshold, and its removal listener to play the frame animation and
 * vibrate when a removal is flagged as danger, before forwarding the tag to the listener set here.
 * Instances come only from Factory.create; attachTo puts the tag view into a container, and detach
 * takes it out and clears its tags. Builder-style methods return the presenter for chaining.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.story.tag.StoryTag
import com.weltatix.jike.business.story.tag.TagTextRenderer
import com.weltatix.jike.business.story.ui.widget.StoryTagView
import com.weltatix.jike.core.util.VibrateUtil
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R
import io.reactivex.Observable

class TagDeletePresenter private constructor(
        private val tagLayout: StoryTagView,
        private val deleteArea: ViewGroup,
        private val removeAnimView: ImageView
) {
    private var onTagRemovedListener: ((StoryTag) -> Unit)? = null
    /**
     * The last highlight state applied, so the icon is recolored only when progress crosses the
     * threshold, not on every move event.
     */
    private var isDeleteHighlighted = false

    init {
        tagLayout.touchHelper.setOnMoveListener { progress, threshold -> updateUiWithTouchEvent(progress, threshold) }
        // Runs for every removal; the animation and vibration happen only when danger is true,
        // while the outer listener is told in both cases.
        tagLayout.onTagRemovedListener = { tag, danger ->
            if (danger) {
                playRemoveAnimation(tag.tagMoveHandler.getCenterPoint())
                VibrateUtil.vibrateFeedback(tagLayout)
            }
            onTagRemovedListener?.invoke(tag)
        }
    }

    fun setTouchRadius(radius: Int) {
        tagLayout.touchHelper.setDismissThreshold(radius)
    }

    fun applyTagStyle(tagStyle: TagTextRenderer): TagDeletePresenter {
        tagLayout.showTag(tagStyle)
        return this
    }

    fun isTagSelected(): Boolean {
        // Reports whatever updatePendingTag returns; show calls the same method and ignores the
        // result.
        return tagLayout.updatePendingTag()
    }

    fun attachTo(parent: ViewGroup): TagDeletePresenter {
        // Clears the parent first, so the tag view becomes its only child and any earlier children
        // are dropped.
        parent.removeAllViews()
        parent.addView(tagLayout)
        return this
    }

    fun detach(): TagDeletePresenter {
        (tagLayout.parent as? ViewGroup)?.removeAllViews()
        tagLayout.clearTags()
        return this
    }

    fun show() {
        tagLayout.updatePendingTag()
    }

    fun hide() {
        tagLayout.clearCurrentTag()
    }

    fun clear() {
        tagLayout.clearTags()
    }

    /**
     * A story carries one location tag: the pinned (single-line) tags are removed before a new
     * one is added.
     */
    fun prepareTag() {
        tagLayout.removePinnedTags()
    }

    fun getTagTexts(): List<String> = tagLayout.getTagTexts()

    fun getTagMoveObservable(): Observable<Boolean> = tagLayout.getTagMoveObs()
    fun getTagDoubleClickObservable(): Observable<StoryTag> = tagLayout.getTagDoubleClickObs()

    fun setOnTagRemovedListener(listener: (StoryTag) -> Unit) {
        onTagRemovedListener = listener
    }

    private fun updateUiWithTouchEvent(progress: Float, threshold: Float) {
        val shouldHighlight = progress > threshold
        // Example: with threshold 0.5 and nothing highlighted, progress 0.6 turns the icon yellow
        // once; further moves above 0.5 change nothing until progress drops to 0.5 or below, which
        // turns it white.
        val area = if (isDeleteHighlighted != shouldHighlight) deleteArea else null
        area?.let {
            val icon = it.findViewById<ImageView>(ViewIds.ivDelete)
            val color = if (shouldHighlight) R.color.yellow else R.color.white
            icon.setColorFilter(it.context.color(color))
            isDeleteHighlighted = shouldHighlight
        }
    }

    private fun playRemoveAnimation(position: Pair<Float, Float>) {
        // Nothing is shown if the resource does not load as an AnimationDrawable.
        val frameView = removeAnimView
        (frameView.context.drawable(R.drawable.anim_tag_delete) as? AnimationDrawable)?.let {
            // Centers the animation view on the tag's center point using its measured size halved
            // with integer division; an unmeasured 0×0 view puts its corner at the point.
            frameView.translationX = position.first - frameView.measuredWidth / 2
            frameView.translationY = position.second - frameView.measuredHeight / 2
            frameView.setImageDrawable(it)
            it.start()
        }
    }

    companion object Factory {
        fun create(activity: Activity, layDeleteArea: ViewGroup, ivRemoveAnim: ImageView): TagDeletePresenter {
            val tagView = StoryTagView(activity)
            // The tag view fills its parent and sits at the origin.
            tagView.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            tagView.x = 0f
            tagView.y = 0f
            return TagDeletePresenter(tagView, layDeleteArea, ivRemoveAnim)
        }
    }
}
