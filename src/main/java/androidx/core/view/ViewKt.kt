package androidx.core.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

/**
 * The bitmap takes the view's laid-out width and height, so the view must be laid out before this
 * call.
 */
fun View.drawToBitmap2(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap {
    if (!ViewCompat.isLaidOut(this)) {
        throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
    }
    val bitmap = Bitmap.createBitmap(width, height, config)
    val canvas = Canvas(bitmap)
    // Shifting by the scroll offset captures what is currently scrolled into view, not the content
    // origin.
    canvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
    draw(canvas)
    return bitmap
}

fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setInvisible(visible: Boolean) {
    this.visibility = if (visible) View.INVISIBLE else View.VISIBLE
}

fun View.setGone(visible: Boolean) {
    this.visibility = if (visible) View.GONE else View.VISIBLE
}

/**
 * Hands the view's layout params, cast to [T], to [block] and sets them back, so the changes
 * apply at the next layout. The params must already be of type [T].
 */
inline fun <reified T : ViewGroup.LayoutParams> View.updateLayoutParams(block: T.() -> Unit) {
    val params = layoutParams as T
    block(params)
    layoutParams = params
}
