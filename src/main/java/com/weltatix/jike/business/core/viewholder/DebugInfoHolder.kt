/*
 * Shows a debug text panel on a list item when debug mode is on and the bound data's read-track
 * map holds a non-empty "debugInfo" string. The panel is inflated once, on first need, and added
 * either to the item's RelativeLayout or to the ConstraintLayout inside its CardView; later calls
 * only change its visibility and text. Attaching the item view registers the holder on the event
 * bus and detaching unregisters it, so ToggleFlag events reach it only while attached. Two layout
 * listeners cap the text to the panel height and bring in a "view more" control, whose clicks open
 * a dialog with the full text.
 */
package com.weltatix.jike.business.core.viewholder

import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.toggle.ToggleFlag
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.core.toast.DialogOption
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ability.ReadTrackInfoProvider
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import io.belvinor.android.sdk.core.view.doOnAttach
import io.belvinor.android.sdk.core.view.doOnDetach
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe

class DebugInfoHolder(private val itemView: View) {

    /**
     * Stays null until the first successful showDebugInfo; after that it is reused and only its
     * visibility and text change.
     */
    private var debugView: View? = null

    private var itemData: Any? = null

    init {
        itemView.doOnAttach {
            EventBusHelper.register(this)
            // Re-evaluates on every attach, since debug mode or the bound data may have changed
            // while the view was detached.
            updateDebugInfo()
        }
        itemView.doOnDetach {
            EventBusHelper.unregister(this)
            hideDebugView()
        }
    }

    fun bind(data: Any) {
        this.itemData = data
        updateDebugInfo()
    }

    private fun updateDebugInfo() {
        // With debug mode off the data is treated as absent, so the lookup below yields null and
        // the panel is hidden.
        val itemData = when {
            DebugState.enabled -> itemData
            else -> null
        }
        // Each step is null-safe: data that is not a ReadTrackInfoProvider, track info that is not
        // a Map, or a missing or non-String entry all give null.
        val debugInfo = ((itemData as? ReadTrackInfoProvider)?.readTrackInfo as? Map<*, *>)?.get("debugInfo") as? String
        if (debugInfo.isNullOrEmpty()) {
            hideDebugView()
        } else {
            showDebugInfo(debugInfo)
        }
    }

    private fun hideDebugView() {
        debugView?.visibility = View.GONE
    }

    private fun showDebugInfo(debugInfo: String) {
        var debugInfoView = debugView
        if (debugInfoView == null) {
            // 只支持显示在 RelativeLayout 和 CardView 容器中
            val root = (itemView as? RelativeLayout)
            val firstChild = root?.getChildAt(0)
            // Continues for a RelativeLayout whose first child is absent or has an id other than
            // -1, because the panel's ALIGN_TOP and ALIGN_BOTTOM rules point at that id, or for
            // any CardView.
            if (!(root != null && (firstChild == null || firstChild.id != -1) || itemView is CardView)) {
                return
            }

            debugInfoView = ViewUtils.inflate(itemView.context, R.layout.layout_debug_info)
            this.debugView = debugInfoView

            when (itemView) {
                is RelativeLayout -> {
                    val mainContentView = itemView.getChildAt(0)
                    val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.addRule(RelativeLayout.ALIGN_TOP, mainContentView.id)
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, mainContentView.id)
                    itemView.addView(debugInfoView, lp)
                }
                is CardView -> {
                    // Assumes the card's first child is a ConstraintLayout; the panel is pinned to
                    // its bottom-start corner.
                    val root = itemView.getChildAt(0) as ConstraintLayout
                    val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    root.addView(debugInfoView, lp)
                }
            }

            val tvContent = debugInfoView.findViewById<TextView>(R.id.tv_content)
            // The panel listener sets maxLines from the panel's height, and the text listener
            // compares the full line count against that cap.
            debugInfoView.addOnLayoutChangeListener(MaxLinesListener(tvContent, debugInfoView))
            tvContent.addOnLayoutChangeListener(ViewMoreListener(tvContent, debugInfoView))
        }
        debugInfoView.visibility = View.VISIBLE
        debugInfoView.findViewById<TextView>(R.id.tv_content).text = debugInfo
    }

    @Subscribe
    fun onEvent(event: ToggleFlag) {
        if (event.flag) {
            updateDebugInfo()
        } else {
            hideDebugView()
        }
    }

    private class MaxLinesListener(val tvContent: TextView, val view: View) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val lineHeight = tvContent.lineHeight
            // Skipped while the line height is zero, which would divide by zero. Example: a panel
            // measured at 120 with padding 10 and 10 leaves 100; a 20-high view-more control
            // leaves 80; at line height 16 that floors to 5 lines.
            if (lineHeight > 0) {
                val contentHeight = view.measuredHeight - view.paddingTop - view.paddingBottom
                tvContent.maxLines = (contentHeight - view.findViewById<View>(R.id.tv_view_more).measuredHeight) / lineHeight
            }
        }
    }

    private class ViewMoreClickConsumer(private val viewMore: View, private val listener: ViewMoreListener) : Consumer<Any> {
        override fun accept(t: Any) {
            // Uses the text view's full text rather than what fits on screen.
            val option = DialogOption.newBuilder(viewMore.context)
                    .positiveText("确定")
                    .content(listener.tvContent.text.toString())
                    .build()
            DialogUtil.showOptionDialog(option)
        }
    }

    private class ViewMoreListener(val tvContent: TextView, private val view: View) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // 用 StaticLayout 计算文本完整显示时的行数
            val localStaticLayout = StaticLayout(tvContent.text, tvContent.paint, tvContent.measuredWidth, Layout.Alignment.ALIGN_NORMAL, tvContent.lineSpacingMultiplier, tvContent.lineSpacingExtra, tvContent.includeFontPadding)
            val lineCount = localStaticLayout.lineCount
            // The view-more control only counts when the text needs more lines than the cap, for
            // example 7 lines against 5; the returned view gets a click subscription.
            view.findViewById<View>(R.id.tv_view_more).takeIfVisible(true) { lineCount > tvContent.maxLines }
                    ?.let {
                        RxView.clicks(it).subscribe(ViewMoreClickConsumer(it, this))
                    }
        }
    }
}
