/*
 * Wires a horizontal over-scroll layout to its view-more indicator through the layout's two
 * listeners. It keeps no state of its own beyond the captured callbacks.
 */
package com.weltatix.jike.business.main.ui.overscroll

import com.weltatix.jike.business.main.ui.widget.OverScrollView
import com.weltatix.jike.view.widget.HorizontalOverScrollLayout

/**
 * Ties a horizontal over-scroll container to its "view more" indicator: the indicator follows the
 * pull at the end edge, and a pull released past the trigger point runs [onViewMore] when
 * [isEnabled] allows it.
 */
class OverScrollBinder(
        layout: HorizontalOverScrollLayout,
        private val indicator: OverScrollView,
        private val isEnabled: () -> Boolean,
        private val onViewMore: () -> Unit
) {
    init {
        // The layout's offset is negated before it reaches the indicator, which shows only
        // positive values. An offset of -120 becomes 120 and fades the indicator in, while any
        // positive offset hides it.
        layout.onOffsetListener = { offset -> indicator.setPullOffset(-offset) }
        layout.onTriggerListener = { isStart ->
            if (!isStart && isEnabled()) {
                onViewMore()
            }
        }
    }
}
