/*
 * Draws three dots in a row, centred in the view, and pulses each by scaling it from 1 down to 0.3
 * and back. Three repeating ValueAnimators, created once in init, each write into their own slot
 * of scales and request a redraw; onDraw reads scales to size each dot. start makes the view
 * visible and runs the animators, stop hides it and cancels them, and leaving the window cancels
 * them too.
 */
package com.weltatix.jike.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs

/**
 * 三个圆点依次缩放的加载动画
 */
class BallPulseView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Animatable {

    //间隔
    private val dotSpacing: Float = context.dip(5f).toFloat()
    //半径
    private val dotRadius: Float = context.dip(5f).toFloat()

    // 圆心X坐标
    private var startX = 0f
    // 圆心Y坐标
    private var centerY = 0f
    // One scale factor per dot, indexed like the animators; each starts at full size.
    private val scales: FloatArray = floatArrayOf(1f, 1f, 1f)
    private var dotPaint: Paint
    private val animators = arrayListOf<ValueAnimator>()

    // True while at least one animator has been started, which covers the startDelay wait as well.
    private val isAnimating: Boolean
        get() = animators.any { it.isStarted }

    init {
        val dotColor = context.color(R.color.divider_gray)
        dotPaint = Paint().apply {
            color = dotColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Runs before the edit-mode return, so the animators exist even in the layout preview.
        createAnimators()
        if (isInEditMode) {
            return
        }

        this.useAttrs(attrs, R.styleable.BallPulseView) {
            // 动画自动运行
            val autoPlayAnim = getBoolean(
                    R.styleable.BallPulseView_bpv_auto_play_anim, false)
            if (autoPlayAnim) {
                start()
            }
        }
    }

    private fun createAnimators() {
        // Staggered start delays, so the three dots shrink one after another and form a wave.
        val delays = intArrayOf(120, 240, 360)
        for (i in 0..2) {
            ValueAnimator.ofFloat(1f, 0.3f, 1f).apply {
                duration = 750
                repeatCount = ValueAnimator.INFINITE
                startDelay = delays[i].toLong()
                addUpdateListener {
                    // The value comes from ofFloat, so it is a Float; the write happens on each
                    // frame and the redraw is timed to the next animation frame.
                    scales[i] = it.animatedValue as Float
                    postInvalidateOnAnimation()
                }
                animators.add(this)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 控件大小变化时，更新数据
        startX = w / 2 - (dotRadius * 2 + dotSpacing)
        centerY = (h / 2).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 尺寸未确定时不绘制
        if (startX == 0f || centerY == 0f) {
            return
        }
        scales.forEachIndexed { index, scale ->
            canvas.save()
            // Moves the origin to this dot's centre so the scale below shrinks the dot around its
            // own centre.
            canvas.translate(startX + index * (dotRadius * 2) + index * dotSpacing, centerY)
            canvas.scale(scale, scale)
            canvas.drawCircle(0f, 0f, dotRadius, dotPaint)
            canvas.restore()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animators so they no longer post redraws for a view that has left the
        // window.
        cancelAnimators()
    }

    private fun startAnimators() {
        for (animator in animators) {
            animator.start()
        }
    }

    private fun cancelAnimators() {
        for (animator in animators) {
            animator.cancel()
        }
    }

    // Besides cancelling the animators, the view is set to GONE, so it also frees its space in the
    // layout.
    override fun stop() {
        if (visibility == View.GONE) {
            return
        }
        visibility = View.GONE
        cancelAnimators()
    }

    // Does nothing while an animator is started, so calling it repeatedly cannot restart the wave.
    override fun start() {
        if (isAnimating) {
            return
        }
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
        startAnimators()
    }

    override fun isRunning() = isAnimating
}
