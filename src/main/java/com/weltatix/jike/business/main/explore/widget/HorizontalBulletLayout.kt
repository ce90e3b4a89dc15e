/*
 * Moves four child views from right to left, each on its own vertical track. After each measure
 * pass, pending holds every allowed vertical offset. When a bullet is prepared or leaves the left
 * edge, it gets a new horizontal start and a random offset from pending that is not near any other
 * child. It is then passed to updateBullet.
 */
package com.weltatix.jike.business.main.explore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import io.belvinor.android.sdk.collection.replace
import kotlin.random.Random

class HorizontalBulletLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BulletLayout(context, attrs, defStyleAttr) {

    private val occupied = mutableSetOf<Int>()
    private val pending = mutableListOf<Int>()

    override fun computeBulletCount() = 4

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Offsets run from 0 to measuredHeight - pieceDistance. If the height is below
        // pieceDistance the range is empty, and bullets keep their current vertical position.
        pending.replace(
                (0..measuredHeight - pieceDistance).toList()
        )
    }

    override fun layoutChildren(l: Int, t: Int, w: Int, h: Int) {
        children.forEach {
            val childWidth = it.measuredWidth
            val childHeight = it.measuredHeight
            it.layout(0, 0, childWidth, childHeight)
            // Children start just past the right edge, out of view.
            it.translationX = w.toFloat()
        }
    }

    override fun getSpeedFactor() = 0.2f

    override fun prepareBullet(view: View) {
        measureBullet(view)
        updateBullet(view)
    }

    override fun movingChild(index: Int, view: View, distance: Float, speed: Float) {
        with(view) {
            val x1 = translationX - distance
            // Inside with(view), width is the bullet's own width, so a bullet is reset only after
            // it is fully past the left edge.
            if (x1 < -width) {
                measureBullet(this)
                updateBullet(this)
            } else {
                translationX = x1
            }
        }
    }

    // Places the bullet at a random start and a vertical offset clear of the other bullets
    private fun measureBullet(view: View) {
        // When canStart() is true the bullet starts anywhere across the layout. Otherwise it
        // starts up to 300 px beyond the right edge. nextInt needs a layout width above zero.
        view.translationX = if (canStart()) {
            Random.nextInt(width).toFloat()
        } else {
            width + Random.nextInt(300).toFloat()
        }

        occupied.clear()
        children.forEach {
            if (it != view) {
                val y = it.y.toInt()
                // Example: another bullet at y 100 with a pieceDistance of 40 blocks offsets 60
                // through 140.
                val from = (y - pieceDistance).coerceAtLeast(0)
                val to = y + pieceDistance
                occupied.addAll((from..to).toList())
            }
        }

        // This runs synchronously. If every offset is blocked, translationY is left unchanged.
        io.reactivex.Observable.fromIterable(pending)
                .filter {
                    !occupied.contains(it)
                }.toList()
                .doOnSuccess {
                    if (it.isNotEmpty()) view.translationY = it.random(Random).toFloat()
                }.subscribe()
    }


}
