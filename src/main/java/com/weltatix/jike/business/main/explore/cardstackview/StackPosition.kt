/*
 * Read by CardStackLayoutManager's sign helpers; None keeps the cards behind centered.
 */
package com.weltatix.jike.business.main.explore.cardstackview

/**
 * Where the cards behind the top card peek out.
 */
enum class StackPosition {
    None, Top, TopLeft, TopRight, Bottom, BottomLeft, BottomRight, Left, Right
}
