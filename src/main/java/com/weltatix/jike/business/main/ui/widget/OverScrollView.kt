/*
 * Builds a centered text view that starts invisible and follows the over-scroll pull.
 * setPullOffset sets both its opacity and its shift from one offset.
 */
package com.weltatix.jike.business.main.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "view more" hint at the end of a horizontally over-scrolled list: it fades in as the list is
 * pulled past its end.
 */
class OverScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        // The layout's text is kept when set; otherwise the default hint is used.
        if (text.isNullOrEmpty()) {
            text = "查看更多"
        }
        alpha = 0f
    }

    /** [offset] in px pulled past the end; 0 hides the hint. */
    fun setPullOffset(offset: Int) {
        // Opacity is the pull as a share of the view's width, capped at 1. With a width of 200, an
        // offset of 100 gives 0.5 and 300 gives 1. A width of 0 before layout gives 0 and avoids
        // the division.
        alpha = if (offset <= 0 || width == 0) 0f else minOf(1f, offset.toFloat() / width)
        // Shifts left by the pull, so an offset of 100 moves it 100 px left. Negative offsets
        // clamp to no shift.
        translationX = -offset.coerceAtLeast(0).toFloat()
    }
}
