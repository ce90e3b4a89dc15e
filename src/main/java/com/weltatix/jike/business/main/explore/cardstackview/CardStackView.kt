/*
 * RecyclerView that only accepts a CardStackLayoutManager and registers itself as that manager's
 * card listener. It relays every card callback to its own listener. Around swipes, moves and reset
 * it tells the inner holder of a CompositeCardViewHolder that implements ExploreListener whether
 * its card was shown or hidden. While a scroll is settling it intercepts and consumes all touches.
 * A down event outside the padding is rejected.
 */
package com.weltatix.jike.business.main.explore.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.main.explore.ExploreListener
import com.weltatix.jike.core.click.view.NightRecyclerView

class CardStackView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : NightRecyclerView(context, attributeSet, defStyleAttr), CardStackListener {

    var listener: CardStackListener? = null

    init {
        initView()
    }

    /**
     * Throws while no layout manager is set or after a different type was set directly.
     */
    private val cardLayoutManager: CardStackLayoutManager
        get() = layoutManager as? CardStackLayoutManager ?: throw  IllegalArgumentException("Invalid layout manager.")

    override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        if (layout !is CardStackLayoutManager) throw IllegalArgumentException("CardStackView must be set CardStackLayoutManager.")
        // Registers before super, so callbacks reach this view from the start.
        layout.setCardStackListener(this)
        super.setLayoutManager(layout)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // Installs a default manager through setLayoutManager, so the listener is registered there
        // too.
        if (layoutManager == null) layoutManager = CardStackLayoutManager()
        super.setAdapter(adapter)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Taking events during the settle animation keeps child views from receiving them.
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            return true
        }
        if (e.action == MotionEvent.ACTION_DOWN) {
            (layoutManager as CardStackLayoutManager?)?.setTouchPoint(e.x, e.y)
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The bounds are strict, so a touch exactly on a padding edge counts as outside.
        if (e.action == MotionEvent.ACTION_DOWN && !isTouchInside(e)) {
            return false
        } else if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            return true
        }
        return super.onTouchEvent(e)
    }

    private fun isTouchInside(e: MotionEvent): Boolean =
            e.x > paddingLeft && e.x < width - paddingRight &&
                    e.y > paddingTop && e.y < height - paddingBottom

    /**
     * Scrolls to the current position plus one, e.g. 2 becomes 3; swipeBack uses minus one.
     */
    fun swipeNext() {
        smoothScrollToPosition(cardLayoutManager.getCurrentPosition() + 1)
    }

    fun swipeBack() {
        smoothScrollToPosition(cardLayoutManager.getCurrentPosition() - 1)
    }

    private fun initView() {
        val helper = CardStackTouchHelper()
        helper.attach(this)
    }

    /**
     * Does nothing if the holder is not laid out, is another type, or its inner holder lacks
     * ExploreListener.
     */
    private fun notifyCardShown(position: Int) {
        (findViewHolderForAdapterPosition(position) as? CompositeCardViewHolder)
                ?.innerViewHolder
                ?.let { it as? ExploreListener }
                ?.onExploreTabSelected()
    }

    private fun notifyCardHidden(position: Int) {
        (findViewHolderForAdapterPosition(position) as? CompositeCardViewHolder)
                ?.innerViewHolder
                ?.let { it as? ExploreListener }
                ?.onExploreTabReselected()
    }

    /**
     * Reads the position before jumping to 0, then hides that card. Showing card 0 is posted until
     * after layout, so its holder can be found.
     */
    fun reset() {
        val position = cardLayoutManager.getCurrentPosition()
        scrollToPosition(0)
        notifyCardHidden(position)
        post {
            notifyCardShown(0)
            onCardPositionChanged(0)
        }
    }

    override fun onCardDragged(card: SwipeCard, ratio: Float) {
        listener?.onCardDragged(card, ratio)
    }

    /**
     * Treats position - 1 as the card just swiped away, e.g. current 4 hides 3 and shows 4.
     */
    override fun onCardSwiped(card: SwipeCard, swipeType: Boolean) {
        val position = cardLayoutManager.getCurrentPosition()
        notifyCardHidden(position - 1)
        notifyCardShown(position)
        listener?.onCardSwiped(card, swipeType)
    }

    /**
     * Going back hides the card after the current one, e.g. current 3 hides 4.
     */
    override fun onCardMovedForward() {
        val position = cardLayoutManager.getCurrentPosition()
        notifyCardHidden(position + 1)
        notifyCardShown(position)
        listener?.onCardMovedForward()
    }

    override fun onCardCanceled() {
        listener?.onCardCanceled()
    }

    override fun onCardDragging(x: Int, y: Int, ratio: Float) {
        listener?.onCardDragging(x, y, ratio)
    }

    override fun onCardPositionChanged(position: Int) {
        listener?.onCardPositionChanged(position)
    }
}
