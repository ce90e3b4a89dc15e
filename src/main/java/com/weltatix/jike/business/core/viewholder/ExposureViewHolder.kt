/*
 * Base view holder that links how much of a list item is on screen to read tracking. Callers pass
 * notifyExposure either a visible rectangle (type 0) or a visibility boolean (type 2); these,
 * along with start and stop calls, set the inputs of a ReadGate, which calls onExposureChanged
 * when its open state changes. Opening marks the bound item read through MarkReadHandler and
 * closing finishes that host's task; both are ignored until markAttached has run. The measured
 * ratios are also sent to a RatioOverlayHolder for debug display.
 */
package com.weltatix.jike.business.core.viewholder

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.business.markread.task.ReadGate
import com.weltatix.jike.business.markread.ui.ViewReadHost
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.BaseAdapter
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ability.ReadTrackItem

abstract class ExposureViewHolder<T> constructor(itemView: View, host: ItemList<*>) : BaseViewHolder<T>(itemView, host) {

    /**
     * Only markAttached sets it, and only to true; it gates both read reporting and overlay
     * updates.
     */
    private var attached = false

    private val exposureHost: ViewReadHost = ViewReadHost(itemView)

    private val exposureTrigger = object : ReadGate() {
        override fun onOpenChanged(open: Boolean) {
            onExposureChanged(open)
        }
    }

    /**
     * Horizontal then vertical share that must be strictly exceeded; the 0f default passes any
     * item with some positive visible length on both axes.
     */
    var ratioThreshold: Pair<Float, Float> = 0f to 0f
    private val overlayHolder = RatioOverlayHolder(itemView)

    /**
     * 主动触发曝光打点关联
     */
    open fun startExposure() {
        // Reset comes first, so a restart begins from a fresh gate state before attachment is
        // reported.
        exposureTrigger.reset()
        exposureTrigger.setAttached(true)
    }

    /**
     * 主动停止曝光打点
     */
    open fun stopExposure() {
        exposureTrigger.setAttached(false)
    }

    protected open val isAttached: Boolean
        get() = attached

    /**
     * 标记 attached 状态
     */
    open fun markAttached() {
        attached = true
    }

    protected fun reportExposure() {
        // Only ReadTrackItem data with a non-empty readId, and not an InsertTypeProvider, is
        // marked; for any other data the null-safe check comes out false.
        if (data !is InsertTypeProvider && ((data as? ReadTrackItem)?.readId.isNullOrEmpty()).not()) {
            markRead(exposureHost, data)
        }
    }

    protected fun cancelExposure() {
        MarkReadHandler.lazyInstance.finishTask(exposureHost)
    }

    protected open val context2: Context
        get() = itemView.context

    open fun notifyExposure(exposureType: Int, value: Any?) {
        fun calRatio(byHeight: Boolean, touchRect: Rect): Float {
            val itemSize = if (byHeight) itemView.height else itemView.width
            val visibleSize = if (byHeight) touchRect.height() else touchRect.width()
            // 组件尺寸和可见区域尺寸都需大于0
            return when {
                itemSize <= 0 || visibleSize <= 0 -> 0f
                else -> {
                    // 组件落在可见区域内的长度占组件长度的比例
                    val start = if (byHeight) itemView.top else itemView.left
                    // Example by height: item top -50, bottom 150, height 200, visible height 100;
                    // end is min(100, 150) = 100, start is max(0, -50) = 0, ratio 100/200 = 0.5.
                    val end = kotlin.math.min(visibleSize, if (byHeight) itemView.bottom else itemView.right)
                    (end - kotlin.math.max(0, start)).toFloat() / itemSize
                }
            }
        }

        exposureTypeHandler(exposureType, value) {
            val horizontalRatio = calRatio(false, it)
            val verticalRatio = calRatio(true, it)
            val horizontalVisible = horizontalRatio > ratioThreshold.first
            val verticalVisible = verticalRatio > ratioThreshold.second
            val triggerVisibleByRatio = horizontalVisible && verticalVisible
            if (isAttached) {
                overlayHolder.setRatios(horizontalRatio, horizontalVisible, verticalRatio, verticalVisible)
            }
            return@exposureTypeHandler triggerVisibleByRatio
        }
    }

    fun exposureTypeHandler(exposureType: Int, value: Any?, rect: ((rect: Rect) -> Boolean)?) {
        when (exposureType) {
            0 -> {
                val touchRect = value as? Rect
                if (touchRect != null && rect != null) {
                    val typeEdgeVisible = rect(touchRect)
                    exposureTrigger.setEnabled(typeEdgeVisible)
                }
            }
            2 -> {
                // For type 2 the value must be a Boolean; types other than 0 and 2 are ignored.
                val visible = value as Boolean
                exposureTrigger.setVisible(visible)
            }
        }
    }

    fun hasPreviousMatch(spanCount: Int, itemChecker: (Any) -> Boolean): Boolean {
        val index = adapterRaw.getDataIndex(this)
        // An index of 0 or -1, meaning the first item or not found, has no predecessor to check.
        if (spanCount <= 0 || index <= 0) {
            return false
        }
        val span = adapterRaw.getItemSpan(index - 1)
        return span == spanCount - 1 && itemChecker(adapterRaw.getItem(index - 1))
    }

    fun hasNextMatch(spanCount: Int, itemChecker: (Any) -> Boolean): Boolean {
        val index = adapterRaw.getDataIndex(this)
        // Requires a found index that is not the last one, so index + 1 stays in range.
        if (index < 0 || index >= adapterRaw.items.size - 1) {
            return false
        }
        val span = adapterRaw.getItemSpan(index + 1)
        return span == spanCount + 1 && itemChecker(adapterRaw.getItem(index + 1))
    }

    protected open fun onExposureChanged(visible: Boolean) {
        if (isAttached.not()) return
        if (visible) {
            reportExposure()
        } else {
            cancelExposure()
        }
    }

    protected open fun markRead(host: ReadHost, item: T) {
        MarkReadHandler.lazyInstance.markRead(host, item)
    }

    override fun toString(): String {
        // The adapter count prints null when the adapter is not a BaseAdapter.
        val adapter = adapterRaw as? BaseAdapter<*, *>
        return super.toString() +
                " item view type: ${itemViewType}" +
                " pageName: ${ServiceHub.getStatService().getViewName(itemView)}" +
                " item class: ${(data as Any?)?.javaClass}" +
                " adapter item count: ${adapter?.itemCount}"
    }

    open fun onRecycle() {}
}
