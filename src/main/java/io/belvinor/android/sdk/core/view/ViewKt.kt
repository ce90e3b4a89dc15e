/*
 * Small View extensions that each read their inputs once and write the view's own properties or
 * listeners. The visibility helpers return their condition so a caller can branch on it. The
 * layout-param helpers write the params back through layoutParams, so the view asks for a new
 * layout. The listener helpers keep no handle, except doOnScrollChanged, which returns its
 * listener so the caller can remove it.
 */
package io.belvinor.android.sdk.core.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver

/**
 * Shows the view when [predicate] holds and returns it; otherwise hides it (GONE, or INVISIBLE
 * when [gone] is false) and returns null.
 */
fun <T : View> T.takeIfVisible(gone: Boolean = true, predicate: () -> Boolean): T? {
    // The predicate runs exactly once, and the same result sets the visibility and picks the
    // return value.
    val visible = predicate()
    visibility = when {
        visible -> View.VISIBLE
        gone -> View.GONE
        else -> View.INVISIBLE
    }
    return if (visible) this else null
}

/**
 * VISIBLE when [predicate] holds, else GONE; returns the condition.
 */
fun View.setVisibleOrGone(predicate: () -> Boolean): Boolean {
    val visible = predicate()
    visibility = if (visible) View.VISIBLE else View.GONE
    return visible
}

/**
 * VISIBLE when [predicate] holds, else INVISIBLE; returns the condition.
 */
fun View.setVisibleOrInvisible(predicate: () -> Boolean): Boolean {
    val visible = predicate()
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
    return visible
}

/**
 * The condition is read once and applied to every view; returns it.
 */
fun List<View>.setAllVisibleOrGone(predicate: () -> Boolean): Boolean {
    val visible = predicate()
    forEach { it.visibility = if (visible) View.VISIBLE else View.GONE }
    return visible
}

/**
 * Margins not given keep their current values; nothing happens without margin layout params.
 */
fun <T : View> T.updateMargin(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
): T {
    // A view with no params, or with params that lack margins, is returned unchanged.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return this
    lp.setMargins(
        left ?: lp.leftMargin,
        top ?: lp.topMargin,
        right ?: lp.rightMargin,
        bottom ?: lp.bottomMargin
    )
    // Assigning the params back makes the view request a layout; changing the same object alone
    // would not.
    layoutParams = lp
    return this
}

fun <T : View> T.updateAllMargin(margin: Int): T = updateMargin(margin, margin, margin, margin)

/**
 * Sizes not given keep their current values; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
 */
fun <T : View> T.updateSize(width: Int? = null, height: Int? = null): T {
    // A view without params gets new ones, with WRAP_CONTENT for any size not given; existing
    // params are changed in place. Example: updateSize(width = 100) on such a view gives 100 x
    // WRAP_CONTENT.
    val lp = layoutParams ?: ViewGroup.LayoutParams(
        width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
        height ?: ViewGroup.LayoutParams.WRAP_CONTENT
    )
    width?.let { lp.width = it }
    height?.let { lp.height = it }
    layoutParams = lp
    return this
}

fun View.updateAllPadding(padding: Int) {
    setPadding(padding, padding, padding, padding)
}

fun View.updateAllScale(scale: Float) {
    scaleX = scale
    scaleY = scale
}

/**
 * Clips the view to a rounded rectangle of its own bounds.
 */
fun View.setRoundCorner(radius: Float) {
    // The provider reads the view's size each time it is asked, so the outline follows later
    // resizes.
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
    // Applies the new outline now, not only at the next size change.
    invalidateOutline()
}

/**
 * Runs now when the view is attached, else once on its next attach.
 */
fun View.doOnAttach(action: (View) -> Unit) {
    if (isAttachedToWindow) {
        action(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed before the action runs, so the action runs once even if the view is
                // attached again.
                removeOnAttachStateChangeListener(this)
                action(v)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/**
 * Runs now when the view is not attached, else once on its next detach.
 */
fun View.doOnDetach(action: (View) -> Unit) {
    // Calling this on a view that is not attached runs the action at once, even if it never was
    // attached.
    if (!isAttachedToWindow) {
        action(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                action(v)
            }
        })
    }
}

/**
 * Runs on every layout that changes the view's width or height, not on moves.
 */
fun View.doOnLayoutSizeChange(action: (View) -> Unit) {
    // Compares old and new width and height. Example: a move from 0,0,100,50 to 10,0,110,50 does
    // not run the action; the first layout from size 0 does. The listener is never removed.
    addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            action(v)
        }
    }
}

fun View.doOnScrollChanged(action: () -> Unit): ViewTreeObserver.OnScrollChangedListener {
    // The caller removes the returned listener from the view's viewTreeObserver to stop the calls.
    val listener = ViewTreeObserver.OnScrollChangedListener { action() }
    viewTreeObserver.addOnScrollChangedListener(listener)
    return listener
}

/**
 * Draws the laid-out view into the bitmap that [factory] gives for its size; a null bitmap is
 * passed through.
 */
fun <T : Bitmap?> View.takeScreenshot(factory: (Int, Int) -> T): T {
    // The factory gets the view's current width and height; a view not laid out yet passes 0 and
    // 0.
    val bitmap = factory(width, height)
    if (bitmap != null) {
        val canvas = Canvas(bitmap)
        // Shifts by the scroll, so the part of the content scrolled into view lands at the
        // bitmap's origin.
        canvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
        draw(canvas)
    }
    return bitmap
}

/**
 * Null when the view has no size yet.
 */
fun View.takeScreenshot(): Bitmap? {
    // Returning null here keeps createBitmap from being called with a zero size, which throws.
    if (width <= 0 || height <= 0) return null
    return takeScreenshot { w, h -> Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) }
}

/**
 * Measures and lays out a view that is not attached to a window, at exactly [width] x [height].
 */
fun View.fakeLayout(width: Int, height: Int) {
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    // Laid out at 0,0 with the measured size, which EXACTLY makes equal to the size asked for.
    layout(0, 0, measuredWidth, measuredHeight)
}

/**
 * Like [fakeLayout] with a fixed width; the height is whatever the content needs.
 */
fun View.fakeLayoutFixedWidth(width: Int) {
    // UNSPECIFIED height lets the content choose; example: a TextView given width 300 measures as
    // tall as its wrapped lines.
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    layout(0, 0, measuredWidth, measuredHeight)
}

/**
 * requestLayout during a layout pass is dropped, so it is posted then.
 */
fun View.safeRequestLayout() {
    if (isInLayout) {
        // Posting runs the request after the current layout pass has finished.
        post { requestLayout() }
    } else {
        requestLayout()
    }
}

private const val DOUBLE_CLICK_INTERVAL = 300L

/**
 * Calls [action] when two clicks come within 300 ms; the pair is then used up.
 */
fun View.setDoubleClickListener(action: () -> Unit) {
    // One timestamp per call, caught by the listener; this listener replaces any earlier click
    // listener, and a single click does nothing.
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick < DOUBLE_CLICK_INTERVAL) {
            // Reset to 0 so a third quick click starts a new pair. Example: clicks at t, t+200 and
            // t+350 ms run the action at t+200, and t+350 waits for a partner.
            lastClick = 0L
            action()
        } else {
            lastClick = now
        }
    }
}

/**
 * A click that [action] does not consume (returns false) is passed on to the parent.
 */
fun View.setOnClickAction(action: () -> Boolean) {
    setOnClickListener {
        // Only a parent that is a View gets the click; its own click listener then runs.
        if (!action()) {
            (parent as? View)?.performClick()
        }
    }
}
