/*
 * A TextView whose content comes from slices rendered by SliceTextHelper, with clicks on those
 * slices handled by SliceTouchListener. Setting non-spanned text through setText clears the
 * slices. When the width is AT_MOST, measurement shrinks the width to the first line of the slices
 * plus padding and side drawables. The runAfterLayout family defers slice building until the view
 * has a size.
 */
package com.weltatix.jike.widget.view.slicetext

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.weltatix.jike.core.click.view.DrawableDaTextView

class SliceTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : DrawableDaTextView(context, attrs, defStyleAttr) {

    private val sliceHelper = SliceTextHelper(this)

    private var textListener: ((CharSequence) -> Unit)? = null

    init {
        setOnTouchListener(SliceTouchListener())
        // Spanned text is assumed to come from the helper itself, so only plain text clears the
        // slices.
        textListener = { text ->
            if (text !is Spannable) {
                sliceHelper.setSlices(emptyList())
            }
        }
    }

    fun setSlices(slices: List<TextSlice>) = sliceHelper.setSlices(slices)

    fun appendSlices(slices: List<TextSlice>) = sliceHelper.appendSlices(slices)

    /**
     * Runs [block] at once when the view is laid out, else after its next layout: slice builders
     * measure the names against the view's width.
     */
    fun runAfterLayout(block: () -> Unit) {
        // A pending layout request means the current size may be stale, so the block waits for
        // that layout.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            block()
            return
        }
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed first, so the block runs once even if the view is laid out again.
                removeOnLayoutChangeListener(this)
                block()
            }
        })
    }

    fun setSlicesLazily(block: () -> Unit) = runAfterLayout(block)

    fun updateSlices(block: () -> Unit) = runAfterLayout(block)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val paddingAndDrawable = paddingStart + paddingEnd + drawableWidth
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        // For an AT_MOST spec of 500, a first line of 200 and 20 of padding and drawables, the
        // width becomes 220.
        val contentWidth = sliceHelper.measureWidth(width) + paddingAndDrawable
        if (mode == MeasureSpec.AT_MOST) {
            width = width.coerceAtMost(contentWidth)
        }
        if (measuredWidth != width) {
            setMeasuredDimension(width, measuredHeight)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Runs after super, so the helper sees the text that is already set.
        textListener?.also { listener -> text?.also(listener::invoke) }
    }

    private val drawableWidth: Int
        get() {
            // left (0) and right (2) compound drawables
            return listOf(0, 2)
                    .sumBy { c ->
                        val drawable = compoundDrawables[c]
                        // compoundDrawables is ordered left, top, right, bottom.
                        if (drawable == null) 0 else drawable.intrinsicWidth + compoundDrawablePadding
                    }
        }
}
