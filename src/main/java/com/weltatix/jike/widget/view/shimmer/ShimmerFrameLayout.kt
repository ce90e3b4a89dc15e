/*
 * Draws this frame's children through a shimmer helper instead of drawing them directly, and
 * exposes start and stop controls for the effect. The helper receives every draw pass, and
 * children are painted only through drawChildren. Whenever the view or any ancestor stops being
 * visible, a stop is queued on the view's message queue.
 */
package com.weltatix.jike.widget.view.shimmer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.weltatix.jike.core.click.view.NightFrameLayout

class ShimmerFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NightFrameLayout(context, attrs, defStyleAttr), ShimmerView {

    private val shimmerHelper = ShimmerHelper(this, attrs)

    init {
        // Clears the ViewGroup default that lets the framework skip this view's own drawing.
        setWillNotDraw(false)
    }

    /**
     * Super is not called here, so children appear only when drawChildren is invoked.
     */
    override fun dispatchDraw(canvas: Canvas) {
        shimmerHelper.draw(canvas)
    }

    override fun drawChildren(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    fun startShimmer() {
        shimmerHelper.start()
    }

    fun stopShimmer() {
        // Posted rather than run inline, so a stop from a visibility callback takes effect after
        // that callback returns.
        post { shimmerHelper.stop() }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (this.visibility != View.VISIBLE)
            stopShimmer()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (!isVisible)
            stopShimmer()
    }
}
