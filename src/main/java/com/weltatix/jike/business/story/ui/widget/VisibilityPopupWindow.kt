/*
 * Shows a popup with a private and a public option. The chosen visibility is reported through
 * onVisibilityChanged (true means private), the checkmark moves to the chosen row, and the popup
 * dismisses itself. The content is inflated and measured once in init, so showAtAnchor can place
 * it above the anchor using the measured height. Click subscriptions are bound to the context's
 * lifecycle through bindLifecycleWithContext.
 */
package com.weltatix.jike.business.story.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources.Id.tvPrivate
import com.weltatix.jike.AppResources.Id.tvPublic
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.helper.bindLifecycleWithContext
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.core.view.setDrawableRight
import io.belvinor.jellow.R

class VisibilityPopupWindow(private val context: Context, private val onVisibilityChanged: (Boolean) -> Unit) : PopupWindow() {

    init {
        isOutsideTouchable = true
        // PopupWindow needs a background drawable for outside touches to dismiss it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = ViewUtils.inflate(context, R.layout.layout_story_visibility_popup_window)
        ViewDecorator.newCornerFill(R.color.text_dark_gray).bind(contentView)
        contentView.findViewById<TextView>(tvPublic)!!.setDrawableRight(R.drawable.ic_common_checkmark_blue, context.dip(16), context.dip(10))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Measuring with UNSPECIFIED gives the content its natural size; showAtAnchor reads
        // measuredHeight from this pass.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        contentView.findViewById<TextView>(tvPrivate).apply {
            clicks().bindLifecycleWithContext(context).subscribe {
                updateVisibility(true)
            }
        }
        contentView.findViewById<TextView>(tvPublic).apply {
            clicks().bindLifecycleWithContext(context).subscribe {
                updateVisibility(false)
            }
        }
        animationStyle = R.style.PopupAnimation
    }

    /**
     * Property initialisers run in textual order, so this is assigned after the init block. Any
     * value set inside init would be overwritten.
     */
    private var privateSelected = true

    private fun updateVisibility(newVisibility: Boolean) {
        privateSelected = newVisibility
        onVisibilityChanged(privateSelected)

        contentView.findViewById<TextView>(tvPrivate)!!.setDrawableRight(if (newVisibility) context.drawable(R.drawable.ic_common_checkmark_blue) else null, context.dip(16), context.dip(10))
        contentView.findViewById<TextView>(tvPublic)!!.setDrawableRight(if (!newVisibility) context.drawable(R.drawable.ic_common_checkmark_blue) else null, context.dip(16), context.dip(16))

        dismiss()
    }

    /**
     * Focusable is set before showing so the popup takes focus. The x position is 20dp from the
     * screen's start edge, and the popup's bottom sits 20dp above the anchor's top. For example,
     * with an anchor top of 800px, 20dp = 60px and a popup height of 150, y = 590.
     */
    fun showAtAnchor(anchor: View) {
        isFocusable = true

        val locations = IntArray(2)
        anchor.getLocationOnScreen(locations)
        showAtLocation(anchor, Gravity.TOP or Gravity.START, anchor.context.dip(20), locations[1] - anchor.context.dip(20) - contentView.measuredHeight)
    }

}
