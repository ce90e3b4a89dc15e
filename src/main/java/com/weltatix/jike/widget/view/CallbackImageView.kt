/*
 * Calls every registered callback right after each draw, in the order they were added, and drops
 * them all when the view leaves the window.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.DaImageView

/**
 * 每次绘制完成后依次执行回调
 */
class CallbackImageView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : DaImageView(context, attrs, defStyleAttr) {

    // Callbacks run on every draw, not once, until the view is detached.
    private val callbacks = arrayListOf<() -> Unit>()

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        callbacks.forEach { it() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        callbacks.clear()
    }
}
