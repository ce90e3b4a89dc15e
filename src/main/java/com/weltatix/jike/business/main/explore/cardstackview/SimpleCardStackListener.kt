/*
 * Adapter for CardStackListener: every callback is an empty open override, so the layout manager
 * can call all six on a subclass that handles only a few.
 */
package com.weltatix.jike.business.main.explore.cardstackview

/**
 * A [CardStackListener] that ignores every event; override the ones you need.
 */
open class SimpleCardStackListener : CardStackListener {
    override fun onCardDragged(card: SwipeCard, ratio: Float) {}
    override fun onCardSwiped(card: SwipeCard, swipeType: Boolean) {}
    override fun onCardMovedForward() {}
    override fun onCardCanceled() {}
    override fun onCardDragging(x: Int, y: Int, ratio: Float) {}
    override fun onCardPositionChanged(position: Int) {}
}
