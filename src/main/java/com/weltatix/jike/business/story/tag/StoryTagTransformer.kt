/*
 * Holds where a draggable tag sits: a fixed local rect mapped to the screen by a base matrix (pan
 * and rotation) composed with a separate scale matrix. pan, rotateBy and zoomBy each compare
 * against the previous pointer position, angle or distance kept here. So setLastX/setLastY belong
 * at touch down, and reset belongs between gestures.
 */
package com.weltatix.jike.business.story.tag

import android.graphics.Matrix
import android.graphics.Rect
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * 拖动、缩放 Tag 的相关计算逻辑
 */
class StoryTagTransformer(val rect: Rect) {

    companion object {

        // 缩放因子 0~1 缩小 >1 放大
        private const val MIN_FACTOR = 1.0f / 6
        private const val MAX_FACTOR = 6f
    }

    /**
     * Scale applies first, about the rect centre, then the base matrix. One Matrix instance is
     * rebuilt on each read, so callers should not keep it.
     */
    val transform: Matrix
        get() {
            resultMatrix.reset()
            resultMatrix.set(baseMatrix)
            resultMatrix.preConcat(scaleMatrix)
            return resultMatrix
        }


    val isInside: Boolean
        get() = inside
    private var inside: Boolean = false

    private var enabled = true
    private var lastX: Float = 0f
    private var lastY: Float = 0f

    private val resultMatrix = Matrix()
    private val baseMatrix = Matrix()
    private val scaleMatrix = Matrix()

    private val inverseMatrix = Matrix()

    private var lastDistance = 0f
    /**
     * 361 is outside atan2's degree range and marks that there is no previous angle.
     */
    private var lastAngle: Double = 361.0

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setLastX(x: Float) {
        lastX = x
    }

    fun setLastY(y: Float) {
        lastY = y
    }

    fun getCenterPoint(): Pair<Float, Float> {
        val points = floatArrayOf(rect.centerX().toFloat(), rect.centerY().toFloat())
        transform.mapPoints(points)
        return Pair(points[0], points[1])
    }

    /**
     * @return 与 [lastAngle] 之间的角度差，如果是第一次触发，则为 0。
     */
    private fun angle(p0: Pair<Float, Float>, p1: Pair<Float, Float>): Double {
        val degrees =
            Math.toDegrees(
                atan2(
                    (p0.second - p1.second).toDouble(),
                    (p0.first - p1.first).toDouble()
                ).toFloat().toDouble()
            )
        // Example: a previous angle of 10 and a new one of 30 return 20; the first call after
        // reset only stores the angle and returns 0.
        val result = lastAngle
        lastAngle = degrees
        return if (result == 361.0) {
            0.0
        } else {
            degrees - result
        }
    }

    private fun scaleFactor(x: Float, y: Float): Float {
        // Zero means no previous pinch, so the vector length is stored and 1 returned. Example:
        // (3,4) stores 5, then (6,8) gives 10/5 = 2.
        if (lastDistance == 0f) {
            lastDistance = sqrt(x * x + y * y)
            return 1f
        }

        val d = sqrt(x * x + y * y)
        val factor = d / lastDistance
        lastDistance = d
        return factor
    }

    fun containsPoint(p: Pair<Float, Float>): Boolean {
        var contains = false
        // Maps the screen point into the rect's local space and tests it against the untransformed
        // rect; a non-invertible transform counts as outside.
        if (transform.invert(inverseMatrix)) {
            val pts = floatArrayOf(p.first, p.second)
            inverseMatrix.mapPoints(pts)
            contains = rect.contains(pts[0].toInt(), pts[1].toInt())
        }
        return contains
    }

    fun pan(x: Float, y: Float, rectBorder: Rect) {
        // The last position updates even when the move is rejected, so a blocked drag resumes from
        // the new pointer position without a jump.
        val deltaX = x - lastX
        val deltaY = y - lastY
        lastX = x
        lastY = y

        // The screen delta goes through the inverse of the base matrix so that preTranslate moves
        // the tag by the same on-screen amount under rotation. The move happens only if the
        // shifted centre stays inside rectBorder.
        if (baseMatrix.invert(inverseMatrix)) {
            val pts = floatArrayOf(deltaX, deltaY)
            inverseMatrix.mapVectors(pts)
            val deltaXX = pts[0]
            val deltaYY = pts[1]
            val point = getCenterPoint()
            if (rectBorder.contains(
                    (point.first + deltaX).toInt(),
                    (point.second + deltaY).toInt()
                )
            ) {
                baseMatrix.preTranslate(deltaXX, deltaYY)
            }
        }
    }

    fun rotateBy(p0: Pair<Float, Float>, p1: Pair<Float, Float>): Boolean {
        val angle = angle(p0, p1)
        return baseMatrix.preRotate(angle.toFloat(), rect.centerX().toFloat(), rect.centerY().toFloat())
    }

    fun zoomBy(curDistance: Float, newDistance: Float) {
        clampScale(scaleFactor(curDistance, newDistance))
    }

    /**
     * 设置缩放比例不能超过限制
     */
    private fun clampScale(scaleFactor: Float) {
        // Example: a current scale of 5 with factor 2 reaches 10, which is above 6, so the matrix
        // becomes a plain scale of 6 about the centre.
        scaleMatrix.preScale(
            scaleFactor,
            scaleFactor,
            rect.centerX().toFloat(),
            rect.centerY().toFloat()
        )
        val actualMatrixValues = FloatArray(9)
        scaleMatrix.getValues(actualMatrixValues)
        when {
            actualMatrixValues[Matrix.MSCALE_X] < MIN_FACTOR -> {
                scaleMatrix.setScale(MIN_FACTOR, MIN_FACTOR, rect.centerX().toFloat(), rect.centerY().toFloat())
            }
            actualMatrixValues[Matrix.MSCALE_X] > MAX_FACTOR -> {
                scaleMatrix.setScale(MAX_FACTOR, MAX_FACTOR, rect.centerX().toFloat(), rect.centerY().toFloat())
            }
        }
    }

    fun updateInside(p: Pair<Float, Float>) {
        inside = containsPoint(p)
    }

    /**
     * Clears gesture state only; both matrices are kept, so the tag stays where it was placed.
     */
    fun reset() {
        inside = false
        lastDistance = 0f
        lastAngle = 361.0
        enabled = true
    }
}
