/*
 * Combines the slide layout's top offset with the header's own scroll offset into one distance,
 * then decides whether the title should show. Each delegated property runs its callback when
 * assigned. Distance drives the title-hidden flag, the layout's collapsed state drives the
 * header-hidden flag, and the two together decide visibility, which goes to onTitleVisibleChanges.
 * The layout's range, moved down by the bar height and shifted by the header offset, goes back to
 * the presenter as its scroll range.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import com.weltatix.jike.helper.ChangeNotifyingProperty
import com.weltatix.jike.helper.StatusBarUtils
import io.belvinor.android.sdk.widget.slide.SlideLayout

class TopicHeaderController(
    laySlide: SlideLayout,
    private val headerPresenter: TopicHeader,
    private val onTitleVisibleChanges: (visible: Boolean) -> Unit
) {
    private var slideOffset: Int = 0
    private var headerOffset: Int = 0
    private var visibleRange: IntRange? = null

    private var distance: Int by ChangeNotifyingProperty(0) {
        // The title counts as hidden once distance reaches subscribeStatusBottom: with bottom 120
        // and distance 130, 120 - 130 = -10, which is at most 0, so it is hidden.
        isTitleHidden = headerPresenter.subscribeStatusBottom - it <= 0
    }

    private var headerVisibleOffsetRange: IntRange? by ChangeNotifyingProperty(null) {
        it?.also { range ->
            headerPresenter.setScrollRange(range)
        }
    }

    private var isHeaderHidden: Boolean by ChangeNotifyingProperty(false) {
        updateTitleVisibility()
    }

    private var isTitleHidden: Boolean by ChangeNotifyingProperty(false) {
        updateTitleVisibility()
    }

    private var isVisible: Boolean by ChangeNotifyingProperty(true) {
        onTitleVisibleChanges(it)
    }

    init {
        laySlide.setOnTopOffsetListener {
            slideOffset = -it
            applyOffset()
        }

        laySlide.setOnCollapsedListener {
            isHeaderHidden = it
        }

        laySlide.setRangeListener {
            // The top edge is pushed down by the status and toolbar height.
            visibleRange = IntRange(it.first + StatusBarUtils.getTotalBarHeight(), it.last)
            shiftVisibleRange()
        }

        headerPresenter.setOnScrollListener {
            headerOffset = it
            applyOffset()
            // A header scroll changes both the distance and the shifted range, so both are
            // recomputed.
            shiftVisibleRange()
        }
    }

    private fun applyOffset() {
        distance = slideOffset + headerOffset
    }

    private fun shiftVisibleRange() {
        // Nothing is shifted until the layout has reported a range.
        visibleRange?.also {
            headerVisibleOffsetRange = IntRange(
                it.first + headerOffset,
                it.last + headerOffset
            )
        }
    }

    private fun updateTitleVisibility() {
        // visible only while neither the title nor the header is hidden
        isVisible = !(isTitleHidden || isHeaderHidden)
    }
}
