package com.weltatix.jike.business.main.explore.cardstackview

/**
 * Events of a card stack. ratio is how far the top card was dragged, 0..1 of the swipe distance.
 */
interface CardStackListener {
    /** The top card is being dragged toward [card]. */
    fun onCardDragged(card: SwipeCard, ratio: Float)

    /** The top card left the stack to [card]; [swipeType] is true for a swipe by hand. */
    fun onCardSwiped(card: SwipeCard, swipeType: Boolean)

    /** The last swiped card came back (rewind). */
    fun onCardMovedForward()

    /** A drag ended below the threshold and the card went back. */
    fun onCardCanceled()

    /** The top card is dragged by (x, y) px. */
    fun onCardDragging(x: Int, y: Int, ratio: Float)

    /** [position] is the adapter position of the new top card. */
    fun onCardPositionChanged(position: Int)
}
