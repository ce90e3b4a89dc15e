/*
 * Hosts one refresh indicator view, sizes it to the current pull distance and pins it to the
 * bottom edge so it grows upward. Callers set the threshold with setRefreshHeight, report each
 * drag with setPullDistance, call triggerRefreshIfReady on release and finishRefresh to start
 * refreshing, then call resetLayout. The threshold is an eighth of the given height; pulling past
 * it makes the spinner READY, and after release, shorter distances fade the whole layout.
 */
package io.belvinor.android.sdk.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

/**
 * 整体刷新view
 */

class RefreshViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var pullDistance: Int = 0
        private set
    var heightCanRefresh: Int = 0

    var refreshInterface: RefreshInterface? = null
        set(value) {
            // Replaces any child with the new indicator's view and hands it the current distance;
            // assigning null leaves the old view in place.
            if (value != null) {
                removeAllViews()
                addView(value.getView())
                value.setStatus(pullDistance)
                requestLayout()
            }
            field = value
        }

    /**
     * Runs the setter, so the default spinner becomes the only child.
     */
    init {
        refreshInterface = RefreshViewImpl(context)
    }

    /**
     * 计算下拉时候的图标大小
     */
    fun calcPullScale(itemHeight: Int): Float {
        val previousScale = 1.25f
        return if (pullDistance > heightCanRefresh) {
            // Integer division truncates before the conversion: distance 100 with itemHeight 250
            // gives 2 and scale 3.25, with itemHeight 700 it gives 0; itemHeight 0 throws here.
            val raw: Float = (pullDistance * 6 / itemHeight).toFloat()
            previousScale + raw
        } else {
            previousScale
        }
    }

    /**
     * 设置刷新view下拉的距离，单位：px
     */
    fun setPullDistance(distance: Int) {
        if (pullDistance != distance) {
            pullDistance = distance
            refreshInterface?.let {
                it.setStatus(pullDistance)
                requestLayout()
                when {
                    // 正在监听下拉状态设置已经下拉距离
                    it.isPulling() -> {
                        // With threshold 100, distance 50 gives 0.5, and anything from 100 up
                        // gives 1, which the spinner turns into READY.
                        val progress = max(
                            pullDistance.toFloat() / heightCanRefresh,
                            0f
                        )
                        it.setProgress(min(progress, 1f))
                    }
                    // 释放状态设置透明度渐变
                    it.isPrepared() -> {
                        if (pullDistance < heightCanRefresh) {
                            val progress: Float =
                                max(pullDistance - heightCanRefresh / 4, 0).toFloat()
                            alpha = progress / heightCanRefresh
                        } else {
                            alpha = 1f
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * 在上拉带动列表头部位移后触发刷新(松手即刷新)
     */
    fun triggerRefreshIfReady(): Boolean {
        return refreshInterface.let {
            if (it != null) {
                // Only READY moves on to RELEASED; the result tells the caller whether that
                // happened.
                val readyToRefresh: Boolean = it.isReadyToRefresh()
                if (readyToRefresh) it.prepareRefresh()
                readyToRefresh
            } else false
        }
    }

    fun setRefreshHeight(height: Int) {
        // Height 1600 gives threshold 200 and a layout height of 533; layoutParams must already
        // exist.
        heightCanRefresh = (height * 0.125f).toInt()
        layoutParams.height = height / 3
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 内部的刷新View宽度等于本布局的宽度，高度等于pullDistance的高度
        refreshInterface?.let {
            it.getView()?.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pullDistance, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        refreshInterface?.let {
            it.getView()?.layout(0, measuredHeight - pullDistance, measuredWidth, measuredHeight)
        }
    }

    /**
     * 松手后，开始刷新
     */
    fun finishRefresh() {
        refreshInterface?.startRefreshing()
    }

    fun isRefreshing() = refreshInterface?.isRefreshing() == true

    fun resetLayout() {
        refreshInterface?.reset()
        alpha = 1f
    }

    companion object
}
