/*
 * Shows a stack of menu levels in one view and slides vertically between levels, while its own
 * height moves from the old page's height to the new one's. It owns two MenuPage objects and
 * rotates them: the first entry in pages becomes current, and the outgoing page is added back to
 * the end. setMenuData pushes a level and slides forward; a page's back row pops a level and
 * slides backward. Each animation frame calls requestLayout, so onMeasure and onLayout read the
 * animated fraction. When the animation ends, the outgoing page is hidden.
 */
package com.weltatix.jike.view.widget.multistep

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.widget.animation.AnimatorUtils
import java.util.ArrayList
import java.util.Stack

class MultiStepMenuLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
) : ViewGroup(context, attrs, defStyle) {

    /**
     * The top entry is the level on screen, so goBack needs at least two entries.
     */
    private val menuDataStack: Stack<MultiMenuData> = Stack()
    private val pages: ArrayList<MenuPage> = ArrayList()
    private val mAnimator = AccelerateDecelerateInterpolator().let {
        ValueAnimator.ofFloat(1f).apply {
            duration = 250
            addUpdateListener { requestLayout() }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Clearing previousPage sends measure and layout back to the single-page
                    // branch.
                    previousPage!!.hide()
                    previousPage = null
                }
            })
            interpolator = it
        }
    }

    private var previousPage: MenuPage? = null
    private var currentPage: MenuPage? = null
    private var forward: Boolean = false
    private var maxHeight: Int = 0

    init {
        // Two pages are enough: one shown and one animating out.
        pages.add(MenuPage(this) { goBack() })
        pages.add(MenuPage(this) { goBack() })
    }

    private val widthSpec: Int
        get() = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY)
    private val heightSpec: Int
        get() {
            // The limit is maxHeight when it is set, otherwise the visible display height minus
            // vertical padding. AT_MOST lets a short menu stay smaller than the limit.
            val height = if (maxHeight > 0) maxHeight else DisplayUtil.visibleHeight - paddingTop - paddingBottom
            return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        }

    private fun goBack() {
        if (menuDataStack.size < 2) {
            return
        }
        AnimatorUtils.cancelAnimator(mAnimator, false)

        previousPage = currentPage
        currentPage = pages.removeAt(0)

        menuDataStack.pop()

        // After the pop, peek returns the level being returned to.
        currentPage!!.show(menuDataStack.peek(), widthSpec, heightSpec)
        pages.add(previousPage!!)

        forward = false

        mAnimator.start()
    }

    fun setMenuData(multiMenuData: MultiMenuData) {
        AnimatorUtils.cancelAnimator(mAnimator, false)

        previousPage = currentPage
        // On the first call previousPage is null, so the page is only laid out, with no animation.
        currentPage = pages.removeAt(0)
        currentPage?.show(multiMenuData, widthSpec, heightSpec)
        previousPage?.let {
            pages.add(it)
            forward = true
            mAnimator.start()
        } ?: requestLayout()

        // Pushed after the page is shown, so the stack grows by one for each call.
        menuDataStack.push(multiMenuData)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // With only one page, the view is exactly as tall as the current page.
        val height = if (previousPage == null || currentPage == null) {
            currentPage?.height ?: 0
        } else {
            val previousHeight = previousPage!!.height
            val currentHeight = currentPage!!.height
            val delta = currentHeight - previousPage!!.height
            // For example, going from 400 to 250 at fraction 0.4 gives 400 + (-150 × 0.4) = 340.
            previousHeight + (delta * mAnimator.animatedFraction).toInt()
        }

        setMeasuredDimension(measuredWidth, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        val top = paddingTop
        if (previousPage == null || currentPage == null) {
            currentPage?.layoutAt(left, top)
            return
        }

        val fraction = mAnimator.animatedFraction
        val previousPage = previousPage!!
        val currentPage = currentPage!!
        // Forward: the old page slides up by its own height while the new page rises from just
        // below it. With a previous height of 400 at fraction 0.25, the tops are -100 and 300.
        // Backward mirrors this using the current page's height.
        if (forward) {
            previousPage.layoutAt(left, top - (previousPage.height * fraction).toInt())
            currentPage.layoutAt(left, top + (previousPage.height * (1 - fraction)).toInt())
        } else {
            previousPage.layoutAt(left, top + (currentPage.height * fraction).toInt())
            currentPage.layoutAt(left, top - (currentPage.height * (1 - fraction)).toInt())
        }
    }

    fun setMaxHeight(height: Int) {
        maxHeight = height
    }

    companion object
}
