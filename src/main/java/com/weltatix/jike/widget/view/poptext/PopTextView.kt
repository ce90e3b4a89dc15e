/*
 * Custom view that shows a string whose characters roll vertically into place when it changes.
 * Text goes through updateText into a TextPopLayout of per-character slots. Either a 400 ms
 * ValueAnimator feeds its fraction to the layout each frame, or the layout is jumped straight to
 * progress 1. Each step requests layout only when the text's size differs from the last measured
 * size, and onDraw centres one line vertically and hands the canvas to the layout. The TextMetrics
 * shared with the layout must be refreshed after the paint's text size changes.
 */
package com.weltatix.jike.widget.view.poptext

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AccelerateDecelerateInterpolator
import com.weltatix.jike.core.click.view.NightView
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs

class PopTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : NightView(context, attrs, defStyle) {

    private var internalText = 0.toChar().toString()
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textMetrics: TextMetrics = TextMetrics(textPaint)
    private val animator: ValueAnimator = ValueAnimator.ofFloat(1f)
    /**
     * The top padding is read at draw time, so padding changes reach the glyphs without rebuilding
     * the layout.
     */
    private val textLayout: TextPopLayout = TextPopLayout(textMetrics, topExtraFunc = { paddingTop })
    /**
     * Sizes from the last onMeasure, compared against the current text size to decide whether a
     * relayout is needed.
     */
    private var measuredWidth = 0
    private var measuredHeight = 0

    /**
     * Holds a color resource id rather than a color, so refreshNightTheme can resolve it again for
     * the current theme.
     */
    private var textColor = 0

    init {
        initAttributes(context, attrs)
    }

    fun getText() = this.internalText

    /**
     * Sets the text at once with no roll; the true flag only selects the slide direction passed to
     * each character.
     */
    fun setText(text: String) = updateText(text, animate = true, withAnimation = false)

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // In the layout editor, sample text is shown so the view has a size.
        if (isInEditMode) setText("xxx")

        useAttrs(attrs, R.styleable.PopTextView) {
            textColor = getResourceId(R.styleable.PopTextView_textColor, R.color.jike_text_dark_gray)
            val textSize = getDimensionPixelSize(
                R.styleable.PopTextView_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics).toInt()
            )
            textPaint.color = context.color(textColor)
            textPaint.textSize = textSize.toFloat()
        }
        // The metrics were read while the paint still had its default size; refreshing recomputes
        // the line height and drops widths cached at that size.
        textMetrics.refresh()
        setupAnimator()
    }

    private fun setupAnimator() {
        animator.addUpdateListener(FractionUpdateListener(animator, this))
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Commits the target width and drops slots that no longer hold a character, then
                // relayouts if that changed the size.
                textLayout.finishAnimation()
                requestLayoutIfChanged()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.addListener(EndOnCancelListener(animator))
        animator.duration = 400
        animator.interpolator = AccelerateDecelerateInterpolator()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AnimatorUtils.cancelAnimator(animator, false)
    }

    /**
     * animate chooses the slide direction: true rolls glyphs upward, false downward.
     */
    fun setTextAnimated(text: String, animate: Boolean) {
        updateText(text, animate, withAnimation = true)
    }

    private fun updateText(text: String, animate: Boolean, withAnimation: Boolean) {
        // Cancelling first ends the running animation, committing its layout before the new text
        // is set and the next one restarts from progress 0.
        if (withAnimation && animator.isRunning) {
            AnimatorUtils.cancelAnimator(animator, false)
        }
        this.internalText = text
        textLayout.setText(this.internalText, animate)
        startTextAnimation(withAnimation)
    }

    private fun startTextAnimation(withAnimation: Boolean) {
        if (withAnimation) {
            animator.start()
        } else {
            // Without animation the layout is put straight at its final state and trimmed, as the
            // animator's end listener would do.
            textLayout.setProgress(1f)
            textLayout.finishAnimation()
            requestLayoutIfChanged()
            invalidate()
        }
    }

    private fun requestLayoutIfChanged() {
        // Frames where the size stays the same, such as a change between characters of equal
        // width, avoid a layout pass.
        if (measuredWidth != calcTextWidth() || measuredHeight != calcTextHeight()) {
            requestLayout()
        }
    }

    /**
     * Fractional width is truncated; for example, 37.8 px with 4 px padding on each side gives 45.
     */
    private fun calcTextWidth(): Int = textLayout.width.toInt() + paddingLeft + paddingRight

    private fun calcTextHeight(): Int = textMetrics.lineHeight.toInt() + paddingTop + paddingBottom

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Stored before resolving against the spec, so requestLayoutIfChanged compares against the
        // unclamped text size.
        measuredWidth = calcTextWidth()
        measuredHeight = calcTextHeight()
        setMeasuredDimension(
            resolveSpecSize(widthMeasureSpec, measuredWidth.coerceAtLeast(minimumWidth)),
            resolveSpecSize(heightMeasureSpec, measuredHeight.coerceAtLeast(minimumHeight))
        )
    }

    // Applies the spec's mode to the desired size
    private fun resolveSpecSize(measureSpec: Int, desired: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        // With desired 45, AT_MOST 40 gives 40, EXACTLY 60 gives 60 and UNSPECIFIED gives 45.
        return when (mode) {
            MeasureSpec.AT_MOST -> desired.coerceAtMost(size)
            MeasureSpec.UNSPECIFIED -> desired
            MeasureSpec.EXACTLY -> size
            else -> desired
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Centres one line box vertically; for example, height 60, line height 24 and baseline 19
        // give top 18 and a translate of 37. Each glyph then adds the top padding itself.
        val top = (getMeasuredHeight() - textMetrics.lineHeight) / 2
        canvas.translate(0f, textMetrics.baseline + top)
        textLayout.draw(canvas, textPaint)
        canvas.restore()
    }

    override fun refreshNightTheme() {
        super.refreshNightTheme()
        textPaint.color = context.color(textColor)
        invalidate()
    }

    /**
     * Makes a cancelled animation jump to its end value rather than stop partway, so an
     * interrupted change still lands on the full text.
     */
    private class EndOnCancelListener(val animator: ValueAnimator) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {
            animator.end()
        }

        override fun onAnimationStart(animation: Animator) {}
    }

    private class FractionUpdateListener(
        val animator: ValueAnimator,
        val view: PopTextView
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            animation.animatedValue as Float
            // The interpolated fraction drives the layout, so the characters follow the
            // accelerate-decelerate curve.
            view.textLayout.setProgress(animator.animatedFraction)
            view.requestLayoutIfChanged()
            view.invalidate()
        }
    }
}
