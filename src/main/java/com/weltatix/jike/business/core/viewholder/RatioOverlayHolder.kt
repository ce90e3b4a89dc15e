/*
 * Draws a small debug label on an item showing its horizontal and vertical visible ratios, each
 * colored green or red depending on whether it passed its threshold. Ratios arrive through
 * setRatios, and each update, attach or ToggleFlagCopy event rebuilds the text. The label appears
 * only when trace mode is on, the item is a RelativeLayout, CardView or FrameLayout, and ratios
 * have been set at least once. The TextView is created lazily a single time and is added back to
 * the container whenever it is no longer one of its children, while detaching hides it and
 * unregisters from the event bus.
 */
package com.weltatix.jike.business.core.viewholder

import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.setVisible
import com.jakewharton.rxbinding2.view.attaches
import com.jakewharton.rxbinding2.view.detaches
import com.weltatix.jike.business.core.viewholder.toggle.ToggleFlagCopy
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class RatioOverlayHolder(private val itemView: View) {

    private var overlayView: TextView? = null

    /**
     * All four stay null until the first setRatios, which keeps the label hidden before any
     * measurement.
     */
    private var horizontalRatio: Float? = null
    private var horizontalVisible: Boolean? = null
    private var verticalRatio: Float? = null
    private var verticalVisible: Boolean? = null

    /**
     * Null for any other root view type, which turns the overlay off for that item.
     */
    private val container: ViewGroup? =
            itemView as? RelativeLayout
                    ?: itemView as? CardView
                    ?: itemView as? FrameLayout

    init {
        itemView.attaches()
                .subscribe {
                    EventBusHelper.register(this)
                    refreshOverlay()
                }
        itemView.detaches()
                .subscribe {
                    EventBusHelper.unregister(this)
                    hideOverlay()
                }
    }

    fun setRatios(horizontalRatio: Float, horizontalVisible: Boolean, verticalRatio: Float, verticalVisible: Boolean) {
        this.horizontalRatio = horizontalRatio
        this.horizontalVisible = horizontalVisible
        this.verticalRatio = verticalRatio
        this.verticalVisible = verticalVisible
        refreshOverlay()
    }

    private val hasContainer: Boolean
        get() = container != null

    private fun buildOverlayText(): CharSequence? {
        val h = horizontalRatio
        val hv = horizontalVisible
        val v = verticalRatio
        val vv = verticalVisible
        if (!DebugState.traceEnabled || !hasContainer || h == null || hv == null || v == null || vv == null) {
            return null
        }
        // Two decimals, so 0.456 shows as "hori: 0.46".
        val line1 = "hori: ${"%.2f".format(h)}"
        val line2 = "vert: ${"%.2f".format(v)}"
        val builder = SpannableStringBuilder()
        fun appendColored(text: String, visible: Boolean? = null) {
            val start = builder.length
            builder.append(text)
            visible?.let {
                val color = itemView.context.color(if (visible) R.color.jike_green else R.color.jike_red)
                builder.setSpan(ForegroundColorSpan(color), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        appendColored(line1, hv)
        // The line break gets no color span because no visible flag is passed.
        appendColored("\n")
        appendColored(line2, vv)
        return builder
    }

    private fun refreshOverlay() {
        val text = buildOverlayText()
        if (text.isNullOrEmpty()) {
            hideOverlay()
            return
        }
        val view = ensureOverlayView()
        if (view != null) {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    private fun hideOverlay() {
        overlayView?.let { it.setVisible(false) }
    }

    private fun ensureOverlayView(): TextView? {
        // Created at most once per holder; without a container it stays null and the method
        // returns null.
        if (overlayView == null && hasContainer) {
            overlayView = TextView(itemView.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                textSize = 10f
                setBackgroundResource(R.color.black_ar10)
            }
        }
        val view = overlayView ?: return null
        val viewGroup = container
        // Adds the label only when it is not already a child, so repeated refreshes never add it
        // twice.
        if (viewGroup != null && viewGroup.indexOfChild(view) < 0) {
            viewGroup.addView(view)
        }
        return view
    }

    @Subscribe
    fun onEvent(event: ToggleFlagCopy) {
        if (event.flag) {
            refreshOverlay()
        } else {
            hideOverlay()
        }
    }
}
