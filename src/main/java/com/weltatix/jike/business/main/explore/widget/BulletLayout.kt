/*
 * Shows a vertical ticker of child "bullet" views that scroll upward in a loop. setUpdater reads
 * the count, piece height and margin from the provider and creates the child views. Measuring and
 * layout stack the children below the middle of the view, invisible at first. startBullets binds
 * data to every child once and posts a per-frame callback that moves all children up. A child that
 * passes the top is placed under its predecessor and bound with new data. stopBullets ends the
 * loop.
 */
package com.weltatix.jike.business.main.explore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import com.weltatix.jike.business.main.explore.bullet.CardItemProvider
import com.weltatix.jike.core.click.view.NightFrameLayout

open class BulletLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must be set through setUpdater before startBullets, because canStart reads its count.
     */
    protected lateinit var iBulletUpdater: CardItemProvider<*>
    protected var bulletCount: Int = 0
    protected var pieceHeight = 0
    protected var verticalMargin = 0

    private var laidOut = false

    /**
     * Vertical step between the tops of neighbouring bullets, e.g. pieceHeight 40 + margin 8 = 48.
     */
    protected val pieceDistance: Int
        get() = pieceHeight + verticalMargin

    protected var hasStart = false
    /**
     * 动画第一次时，为每个item预绑定数据
     */
    protected var firstAnim = true

    protected val runnable: () -> Unit = { animateBullets() }

    // 同一个 Runnable 实例，保证 removeCallbacks 能移除已 post 的回调
    private val animationCallback = Runnable { runnable() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This holds a pixel height, not a spec, and it ignores the parent's height spec. For
        // example, 3 bullets × 48 = 144.
        val newHeightMeasureSpec = pieceDistance * bulletCount

        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), newHeightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // After a layout with a real size, later passes are skipped so they don't reset the
        // translations and alpha of moving children. onSizeChanged clears the flag.
        if (laidOut) {
            return
        }

        layoutChildren(left, top, right, bottom)

        // A pass with zero size doesn't count, so positioning repeats once a real size arrives.
        if (height != 0 && width != 0) {
            laidOut = true
        }
    }

    protected open fun layoutChildren(left: Int, top: Int, right: Int, bottom: Int) {
        children.forEachIndexed { index, view ->
            view.alpha = 0f
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            // Index 0 starts at half the height and each later child starts one pieceDistance
            // lower. With a height of 144 and a step of 48, the positions are 72, 120 and 168.
            view.translationY = (measuredHeight / 2 + pieceDistance * index).toFloat()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Forces the next onLayout to reposition the children for the new size.
        laidOut = false
    }

    fun setUpdater(iBulletUpdater: CardItemProvider<*>) {
        this.iBulletUpdater = iBulletUpdater
        initBullets()
    }

    fun startBullets() {
        // Refuses to start when the provider has no items or the loop is already running.
        if (!canStart()) {
            return
        }
        hasStart = true

        if (firstAnim) {
            children.forEach {
                prepareBullet(it)
            }
            firstAnim = false
        }

        // Schedules the first frame. animateBullets then reposts itself while hasStart stays true.
        postOnAnimation(animationCallback)
    }

    protected open fun prepareBullet(view: View) {
        updateBullet(view)
    }

    fun stopBullets() {
        hasStart = false
        // Clearing hasStart also stops a callback that is already running from posting again.
        removeCallbacks(animationCallback)
    }

    /**
     * If moving a child by delta would push it above 0, the child is placed one step below the
     * previous child and rebound. Child 0 wraps to the child at bulletCount - 1. Otherwise the
     * child just moves up by delta.
     */
    protected open fun movingChild(i: Int, view: View, delta: Float, maxY: Float = measuredHeight.toFloat()) {
        val newTranslationY = view.translationY - delta

        if (newTranslationY < 0) {
            val preView = if (i == 0) getChildAt((bulletCount - 1)) else getChildAt(i - 1)
            view.translationY = preView.translationY + pieceDistance
            updateBullet(view)
        } else {
            view.translationY = newTranslationY
        }

        // 靠近上下边缘时渐隐
        view.alpha = Math.min(view.translationY, maxY)
                .let {
                    if (it < pieceHeight) {
                        Math.min(it / pieceHeight, 1f)
                    } else if (it > maxY - pieceHeight * 2) {
                        1 - Math.min((it - (maxY - pieceHeight * 2)) / pieceHeight, 1f)
                    } else {
                        1f
                    }
                }
    }

    protected fun canStart(): Boolean {
        if (iBulletUpdater.count == 0) {
            return false
        }
        if (hasStart) {
            return false
        }

        return true
    }

    private fun animateBullets() {
        if (!hasStart) {
            return
        }

        // By default each frame moves every child by 0.06×16 = 0.96 px.
        children.forEachIndexed { i, view ->
            movingChild(i, view, getSpeedFactor() * 16)
        }

        postOnAnimation(animationCallback)
    }

    private fun initBullets() {
        removeAllViews()
        bulletCount = iBulletUpdater.count
        pieceHeight = iBulletUpdater.offset
        verticalMargin = iBulletUpdater.margin
        // Subclasses may create a different number of views than bulletCount, which is still used
        // for height and wrapping.
        repeat(computeBulletCount()) {
            addView(iBulletUpdater.createView(this))
        }
    }

    protected open fun computeBulletCount() = bulletCount

    protected open fun getSpeedFactor() = .06f

    protected fun updateBullet(view: View) {
        iBulletUpdater.bindView(view)
        measureBullet(view)
    }

    private fun measureBullet(view: View) {
        // Width is capped at the layout's width. Height is fixed to the view's current height, so
        // rebinding never changes the bullet height.
        view.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.EXACTLY))
        // Kept at the origin, because position comes only from translationY.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
