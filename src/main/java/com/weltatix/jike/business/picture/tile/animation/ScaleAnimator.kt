/*
 * Animates flings and zooms of a tiled image by moving attacher.pivot and, for zooms, attacher's
 * scale. onFling, zoomTo and resetScale set the flinging or zooming flag and call startAnimation,
 * which records the start and target scale, the start and end points and the start time. The host
 * must then call animateFling or animateDoubleTap once per frame. Each call eases toward the end
 * point, invalidates the view and tells its callback whether the duration has run out.
 */
package com.weltatix.jike.business.picture.tile.animation

import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.MotionEvent
import com.weltatix.jike.business.picture.tile.TileGeometry
import com.weltatix.jike.business.picture.tile.state.TileUtils
import com.weltatix.jike.business.picture.tile.state.TransformState
import com.weltatix.jike.business.picture.ui.PictureView
import com.weltatix.jike.widget.animation.AnimatorUtils
import kotlin.math.abs
import kotlin.math.min

class ScaleAnimator constructor(private val attacher: TileGeometry) {
    private val view = attacher.view
    /**
     * Each flag gates one of the per-frame entry points, and stepAnimation clears it once that
     * animation's duration has passed.
     */
    private var zooming = false
    private var flinging = false

    private var animating = false
    private var animator: ValueAnimator? = null
    private val contentPoint = PointF()
    private val startPoint = PointF()
    private val endPoint = PointF()
    private var animStartTime: Long = 0
    private var startScale = 0f
    private var targetScale = 0f
    private var defaultCenter: PointF? = null
    private val flingTarget = PointF()

    fun setFlinging(flinging: Boolean) {
        this.flinging = flinging
    }

    /**
     * Returns true for any qualifying fling. It then either finishes the PictureView or flings at
     * the current scale toward the pivot pushed by 0.4 times the velocity; view width 1000,
     * pivot.x 200, velocityX -1000 and scale 2 give target x (500 - (200 - 400)) / 2 = 350.
     */
    fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        val pivot = attacher.pivot
        if (e1 != null && e2 != null && isFlingGesture(e1, e2, velocityX, velocityY)) {
            attacher.loadUri("Tile Fling -> " + Math.abs(velocityY) + " " + pivot.y + " " + (attacher.offsetX - pivot.y))
            if (shouldDismiss(velocityY, pivot.y)) {
                (view.context as PictureView).finish()
            } else {
                flinging = true
                flingTarget.set(
                    (view.width / 2 - (pivot.x + velocityX * 0.4f)) / attacher.scale(),
                    (view.height / 2 - (pivot.y + velocityY * 0.4f)) / attacher.scale()
                )
                startAnimation(flingTarget, attacher.scale(), null)
                view.invalidate()
            }
            return true
        }
        return false
    }

    /**
     * Travel over 50 px and speed over 500 px/s must both hold on the same axis; 60 px sideways at
     * 400 px/s fails on x and can pass only through y.
     */
    private fun isFlingGesture(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) = (abs(e1.x - e2.x) > 50 && abs(velocityX) > 500)
            || (abs(e1.y - e2.y) > 50 && abs(velocityY) > 500)

    /**
     * Needs vertical speed over 3000, then either pivot.y exceeding offsetY by more than 100, or
     * offsetX minus that gap exceeding 100 (350 when offsetY is not positive); offsetY 0, pivot.y
     * 50 and offsetX 500 give 450 > 350, so it dismisses.
     */
    private fun shouldDismiss(velocityY: Float, absOffsetY: Float) = abs(velocityY) > 3000
            && (absOffsetY - attacher.offsetY > 100
            || attacher.offsetX - (absOffsetY - attacher.offsetY) > if (attacher.offsetY > 0) 100 else 350)

    fun zoomTo(scale: Float, center: PointF, focus: PointF) {
        // Acts as a toggle: requesting 3 while at 2.8 (above 2.7) zooms out to minScale with no
        // focus, unless the scale already equals minScale.
        val doZoomOut = attacher.scale() > 0.9f * scale && attacher.scale() != attacher.minScale
        zooming = true
        startAnimation(center, if (doZoomOut) attacher.minScale else scale, if (doZoomOut) null else focus)
        view.invalidate()
    }

    fun resetScale() {
        zooming = true
        startAnimation(
            PointF(attacher.applyScale(getDefaultCenter().x), attacher.mapWidth(getDefaultCenter().y)),
            attacher.minScale,
            null
        )
        view.invalidate()
    }


    fun animateFling(flingCallback: (Boolean) -> Unit) {
        stepAnimation(flinging, false, flingCallback)
    }

    fun animateDoubleTap(doubleTapCallback: (Boolean) -> Unit) {
        stepAnimation(zooming, true, doubleTapCallback)
    }

    fun cancelAnimation() {
        animator?.run { AnimatorUtils.cancelAnimator(this, true) }
        animator = null
    }

    /**
     * Does nothing unless its flag and animating are both set. Elapsed is clamped so the last
     * frame lands exactly on the end values, while finished needs elapsed strictly over the
     * duration; 250 ms on a 200 ms zoom gives t = 1 and finished.
     */
    private fun stepAnimation(flag: Boolean, isScaling: Boolean, callback: (Boolean) -> Unit) {
        if (flag && animating) {
            val duration = if (isScaling) 200L else 500L
            val elapsed = System.currentTimeMillis() - animStartTime
            val finished = elapsed > duration
            val safeElapsed = min(elapsed, duration)
            if (isScaling) {
                attacher.scale(easeOutQuad(safeElapsed, startScale, targetScale - startScale, duration))
            }
            val x = easeOutQuad(safeElapsed, startPoint.x, endPoint.x - startPoint.x, duration)
            val y = easeOutQuad(safeElapsed, startPoint.y, endPoint.y - startPoint.y, duration)
            attacher.loadUri("easeOutQuad $startPoint $endPoint")
            attacher.pivot.x -= attacher.mapHeight(contentPoint.x) - x
            attacher.pivot.y -= attacher.mapScale(contentPoint.y) - y
            if (finished) {
                if (isScaling) {
                    zooming = false
                } else {
                    flinging = false
                }
            }
            callback(finished)
            view.invalidate()
        }
    }

    /**
     * computeTargetOffset writes the target scale and translation into attacher.region before
     * startPoint is mapped. With a focus, the end point is pos plus any change setRegion made to
     * the requested translation; without one it is the default center.
     */
    private fun startAnimation(pivot: PointF, scale: Float, pos: PointF?) {
        startScale = attacher.scale()
        targetScale = scale
        animStartTime = System.currentTimeMillis()
        val padding = computeTargetOffset(pivot.x, pivot.y, scale)
        startPoint.set(attacher.mapHeight(padding.x), attacher.mapScale(padding.y))
        contentPoint.set(padding)
        if (pos != null) {
            val targetSourceCenter = PointF(
                attacher.applyScale(view.width / 2.toFloat()),
                attacher.mapWidth(view.height / 2.toFloat())
            )
            val padding2X = pos.x - targetSourceCenter.x * scale
            val padding2Y = pos.y - targetSourceCenter.y * scale
            val newPosition =
                TransformState(scale, PointF(padding2X, padding2Y))
            attacher.setRegion(true, newPosition)
            endPoint.set(
                pos.x + (newPosition.translation.x - padding2X),
                pos.y + (newPosition.translation.y - padding2Y)
            )
        } else {
            endPoint.set(getDefaultCenter())
        }
        animating = true
    }

    /**
     * Divides the gap between the default center and the translation by scale; center (540, 960),
     * translation (140, 160) and scale 2 give (200, 400).
     */
    private fun computeTargetOffset(pivotX: Float, pivotY: Float, scale: Float): PointF {
        val root = computeTranslation(pivotX, pivotY, scale)
        val screenCenter = getDefaultCenter()
        return PointF((screenCenter.x - root.x) / scale, (screenCenter.y - root.y) / scale)
    }

    /**
     * Sets the scale and a translation that puts the pivot at the view center on the object
     * attacher.region returns, then hands it to setRegion; center x 540, pivot x 200 and scale 2
     * give 140.
     */
    fun computeTranslation(pivotX: Float, pivotY: Float, scale: Float): PointF {
        val newPosition = attacher.region
        newPosition.scale = scale
        newPosition.translation.set(
            TileUtils.getVCenterX(view) - pivotX * scale,
            TileUtils.getVCenterY(view) - pivotY * scale
        )
        attacher.setRegion(true, newPosition)
        return newPosition.translation
    }

    private fun getDefaultCenter(): PointF {
        if (defaultCenter == null) {
            defaultCenter = PointF(TileUtils.getVCenterX(view), TileUtils.getVCenterY(view))
        }
        return defaultCenter!!
    }

    /**
     * Quadratic ease-out, start + by * t * (2 - t); halfway through, start 0 and by 100 yield 75.
     */
    private fun easeOutQuad(time: Long, start: Float, by: Float, duration: Long): Float {
        val t = time / duration.toFloat()
        return -by * t * (t - 2) + start
    }

}
