package com.weltatix.jike.business.main.explore.cardstackview

/**
 * The side a card is swiped (or dragged) to.
 */
enum class SwipeCard {
    Left, Right, Top, Bottom;

    /**
     * Ready-made arguments for setDirections; HORIZONTAL is the layout manager's default, so
     * vertical drag movement is dropped.
     */
    companion object {
        @JvmField
        val HORIZONTAL = listOf(Left, Right)
        @JvmField
        val VERTICAL = listOf(Top, Bottom)
        @JvmField
        val FREEDOM = listOf(Left, Right, Top, Bottom)
    }
}
